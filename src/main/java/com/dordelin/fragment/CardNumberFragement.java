package com.dordelin.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dordelin.DataBase.Service;
import com.dordelin.cma.ChooseFavOptions;
import com.dordelin.cma.R;
import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.fragment.interfaceHelper.IOnFocusListenable;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The to-card field and its confirmation of the card transfer screen, with the favourites and
 * contacts picker.
 */
public class CardNumberFragement extends Fragment implements IOnFocusListenable {

    /**
     * True while the user picks a number, possibly away from the app; the host clears it on return.
     */
    public static Boolean mFavouitePick = false;
    /**
     * Counts the seconds since the pick began into mTimePassed; the host cancels it on return.
     */
    public static Timer timer;
    /**
     * These statics are shared by every instance and are kept apart from MeterNumberFragement's.
     * They are written on the Timer's thread.
     */
    public static int mTimePassed = 0;
    private EditText mToCardEdit, mConfirmToCardEdit;

    /**
     * The host must implement OnCardFragmentInteractionListener; it is reached through
     * getActivity() once the fragment is attached.
     */
    public static CardNumberFragement newInstance(Context host) {
        return new CardNumberFragement();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_number, container, false);
        mToCardEdit = (EditText) view.findViewById(R.id.to_card_edit);
        mConfirmToCardEdit = (EditText) view.findViewById(R.id.confirm_to_card_edit);
        Typeface typeface = new FontSettings().setFonts(getActivity(), "Light");
        mToCardEdit.setTypeface(typeface);
        mConfirmToCardEdit.setTypeface(typeface);
        ((OnCardFragmentInteractionListener) getActivity()).attachView(mToCardEdit, mConfirmToCardEdit);
        view.findViewById(R.id.card_fav_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's on-screen top-left corner becomes the picker's anchor.
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // Counting starts at the click, before the picker opens.
                startPickTimer();
                // Favourites are fetched at each click, so ones added since the last click appear.
                // Both fields go to the picker.
                new ChooseFavOptions(getActivity(), "card", new Point(location[0], location[1]), mToCardEdit,
                        mConfirmToCardEdit, Service.IFavourite.fetchItems(getActivity(), "card"));
            }
        });
        return view;
    }

    /**
     * Marks a pick as begun and restarts the count of seconds it takes.
     */
    static void startPickTimer() {
        mFavouitePick = true;
        mTimePassed = 0;
        // A second click without a cancel in between would otherwise leave an older timer counting
        // on its own thread.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first tick comes after one second, so 2.5 s after the click mTimePassed is 2.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTimePassed++;
            }
        }, 1000, 1000);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Nothing here depends on window focus; the picker is placed where its button is when
        // clicked.
    }

    /**
     * Hands the host the to-card and confirm fields each time the view is created.
     */
    public interface OnCardFragmentInteractionListener {
        void attachView(EditText toCard, EditText confirmToCard);
    }
}
