package com.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.dordelin.cma.ProfileViewActivity;
import com.dordelin.cma.R;
import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.model.PanDetails;
import com.dordelin.values.AppUtils;

/**
 * Adapter class to show PAN details.
 */
public class PanNumberListAdapter extends BaseAdapter implements View.OnClickListener {

    private static LayoutInflater inflater = null;
    private ViewHolder holder;
    private Context mAdapterContext;
    private PanDetails[] mPanDetails;

    /**
     * The array is kept by reference. Its length sets the row count and decides whether delete
     * buttons show.
     */
    public PanNumberListAdapter(Context callerActivity, PanDetails[] panDetails) {
        mAdapterContext = callerActivity;


        if (callerActivity != null) {
            inflater = (LayoutInflater) mAdapterContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
        mPanDetails = panDetails;
    }

    @Override
    public int getCount() {
        return mPanDetails.length;
    }

    @Override
    public PanDetails getItem(int position) {
        // Unlike the other list adapters, this returns the actual PanDetails at the position.
        return mPanDetails[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.multiple_pan_details, parent,
                    false);

            holder = new ViewHolder();

            holder.mPanEditText = (EditText) convertView
                    .findViewById(R.id.pan_number_field);
            holder.mExpEditText = (EditText) convertView
                    .findViewById(R.id.expiry_date);
            holder.mPanNameEditText = (EditText) convertView
                    .findViewById(R.id.pan_name);
            holder.mPanTypeEditText = (EditText) convertView
                    .findViewById(R.id.pan_type);
            holder.mDefaultIndicator = (ImageView) convertView.findViewById(R.id.default_indicator);
            holder.mEditDetailsBtn = (ImageView) convertView.findViewById(R.id.edit_details);
            holder.mDeletePanBtn = (ImageView) convertView.findViewById(R.id.delete_pan);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mPanNameEditText.setText(mPanDetails[position].mPanName);
        holder.mPanEditText.setText(mPanDetails[position].mNumber);
        AppUtils appUtils = new AppUtils(mAdapterContext);
        String formattedDate = appUtils.getFormattedExpDate(mPanDetails[position].mPanExpDate);
        holder.mExpEditText.setText(formattedDate);
        // Only an exact match with pan_type_atm_value_list shows the ATM label; any other type
        // shows the cash label. mPanType must not be null here.
        if (mPanDetails[position].mPanType.equals(mAdapterContext.getResources().getString(R.string.pan_type_atm_value_list))) {
            holder.mPanTypeEditText.setText(mAdapterContext.getResources().getString(R.string.pan_type_atm));
        } else {
            holder.mPanTypeEditText.setText(mAdapterContext.getResources().getString(R.string.pan_type_cash));
        }
        if (mPanDetails[position].mIsDefault) {
            holder.mDefaultIndicator.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row layout the same whether or not the card is
            // the default.
            holder.mDefaultIndicator.setVisibility(View.INVISIBLE);
        }
        FontSettings fontSettings = new FontSettings();
        Typeface tf = fontSettings.setFonts(mAdapterContext, "Light");
        holder.mPanEditText.setTypeface(tf);
        holder.mExpEditText.setTypeface(tf);
        holder.mPanNameEditText.setTypeface(tf);
        holder.mPanTypeEditText.setTypeface(tf);
        // The listener and tag are set on every bind because a recycled view still carries the
        // previous row's position.
        holder.mEditDetailsBtn.setOnClickListener(this);
        holder.mEditDetailsBtn.setTag(position);
        // With a single card the delete button is hidden, so the last card cannot be deleted from
        // this list.
        if (mPanDetails.length == 1) {
            holder.mDeletePanBtn.setVisibility(View.GONE);
        } else {
            // Visibility must be set back to VISIBLE because a recycled view may have been hidden
            // while the list held one card.
            holder.mDeletePanBtn.setVisibility(View.VISIBLE);
            holder.mDeletePanBtn.setOnClickListener(this);
            holder.mDeletePanBtn.setTag(position);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The position comes from the button tag set in getView. The context must be a
        // ProfileViewActivity, or the cast throws.
        switch (v.getId()) {
            case R.id.edit_details:
                int position = (Integer) ((ImageView) v).getTag();
                ((ProfileViewActivity) mAdapterContext).updatePanDetails(mPanDetails[position]);
                break;
            case R.id.delete_pan:
                position = (Integer) ((ImageView) v).getTag();
                ((ProfileViewActivity) mAdapterContext).deletePanDetails(mPanDetails[position]);
        }
    }


    public static class ViewHolder {
        private EditText mPanEditText;
        private EditText mExpEditText;
        private EditText mPanNameEditText;
        private EditText mPanTypeEditText;
        private ImageView mDefaultIndicator;
        private ImageView mEditDetailsBtn;
        private ImageView mDeletePanBtn;

        public int position;

    }


}
