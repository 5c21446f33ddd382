package com.dordelin.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.adapter.PanListAdapter;
import com.dordelin.DataBase.Service;
import com.dordelin.cma.R;
import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.fragment.interfaceHelper.IOnFocusListenable;
import com.dordelin.model.PanDetails;
import com.dordelin.values.AppUtils;

import java.util.ArrayList;

/**
 * The card fields of a payment screen: PAN, its confirmation and the expiry date. They are handed
 * to the host through viewFields and start with the signed-in user's card; the picker button
 * offers the user's saved cards.
 */
public class PanListFragment extends Fragment implements IOnFocusListenable {

    /**
     * Static so that AppBackGroundSessionHandler can close the picker when the PIN popup comes up.
     */
    public static AlertDialog pickerDialog;
    private OnFragmentInteractionListener mListener;
    private Context mContext;
    private EditText mPanEdit, mPanConfirmEdit, mExpiryEdit;

    public static PanListFragment newInstance() {
        return new PanListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // The hosting activity must implement OnFragmentInteractionListener, or this cast throws
        // ClassCastException when the view is built.
        mListener = (OnFragmentInteractionListener) mContext;
        View view = inflater.inflate(R.layout.fragment_pan_list, container, false);
        mPanEdit = (EditText) view.findViewById(R.id.pan_number_edit);
        mPanConfirmEdit = (EditText) view.findViewById(R.id.pan_confirm_edit);
        mExpiryEdit = (EditText) view.findViewById(R.id.expiry_date_edit);
        Typeface typeface = new FontSettings().setFonts(mContext, "Light");
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the field, so it still takes focus and
                // places the cursor; only the host's keyboard view is hidden.
                mListener.hideKeyBoardView();
                return false;
            }
        };
        for (EditText field : new EditText[]{mPanEdit, mPanConfirmEdit, mExpiryEdit}) {
            field.setTypeface(typeface);
            field.setOnTouchListener(touchListener);
        }
        mListener.viewFields(mPanEdit, mPanConfirmEdit, mExpiryEdit);

        AppUtils appUtils = new AppUtils(mContext);
        // Both PAN fields start equal, so the confirmation matches the stored card until the user
        // edits one.
        mPanEdit.setText(appUtils.getUserPan());
        mPanConfirmEdit.setText(appUtils.getUserPan());
        // Filled before the watcher is attached, so loading the stored date does not call
        // setExpDate.
        mExpiryEdit.setText(appUtils.getFormattedExpDate(appUtils.getUserExpiryDate()));
        // The field shows MM/YY, while the host keeps the stored YYMM form that getFormattedExpDate
        // reads, so a typed "09/27" reaches the host as "2709".
        mExpiryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String digits = s.toString().replaceAll("[^0-9]", "");
                // Only a full four digits is swapped; a partial entry such as "09/" passes on as
                // "09" unchanged.
                mListener.setExpDate(digits.length() == 4 ? digits.substring(2) + digits.substring(0, 2) : digits);
            }
        });

        view.findViewById(R.id.pan_list_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanPicker();
            }
        });
        return view;
    }

    /**
     * Lists the saved cards; a pick hands the card's number and raw expiry date to the host.
     */
    private void showPanPicker() {
        // The host's keyboard view is hidden before the dialog opens.
        mListener.hideKeyBoardView();
        final ArrayList<PanDetails> panList = Service.IPanCard.fetchItems(mContext);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.select_card_label);
        // With no saved cards the dialog shows only this message and offers nothing to pick.
        if (panList.isEmpty()) {
            builder.setMessage(R.string.no_items_found);
        } else {
            builder.setAdapter(new PanListAdapter(mContext, panList), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A click on an adapter row also closes the dialog, as AlertDialog does for
                    // list items.
                    mListener.setValuesToEditField(panList.get(which).mNumber, panList.get(which).mPanExpDate);
                }
            });
        }
        // Each call replaces the static reference, so only the latest picker can be closed through
        // it.
        pickerDialog = builder.create();
        pickerDialog.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Nothing here depends on window focus; the host hides its own keyboard.
    }

    public interface OnFragmentInteractionListener {
        void viewFields(EditText pan, EditText confirmPan, EditText expiry);

        void setValuesToEditField(String pan, String expDate);

        /**
         * Receives YYMM once four digits are typed, otherwise the typed digits as they stand.
         */
        void setExpDate(String expDate);

        void hideKeyBoardView();
    }
}
