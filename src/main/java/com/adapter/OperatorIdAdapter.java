package com.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordelin.cma.R;
import com.dordelin.custom.fonts.FontSettings;

/**
 * Lists the entries of the operator_id_arrays resource, one row each, reusing the currency code
 * row layout.
 */
public class OperatorIdAdapter extends BaseAdapter implements View.OnClickListener {

    private static LayoutInflater inflater = null;
    ViewHolder holder;
    private Context mAdapterContext;
    private String[] mOperatorIDs;
    static String posClicked;

    public OperatorIdAdapter(Context context, String mode) {
        mAdapterContext = context;

        if (context != null) {
            inflater = (LayoutInflater) mAdapterContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
        // This runs outside the null check above, so the context must not be null. The row count
        // is fixed here from the array.
        mOperatorIDs = mAdapterContext.getResources().getStringArray(R.array.operator_id_arrays);
    }

    @Override
    public int getCount() {
        return mOperatorIDs.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the operator ID; callers index mOperatorIDs directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.currency_code_list_details, parent,
                    false);

            // A new holder is made only for a freshly inflated row; a recycled row brings its
            // holder back through the tag.
            holder = new ViewHolder();

            holder.operatorTextView = (TextView) convertView
                    .findViewById(R.id.currency_code_text);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.operatorTextView.setText(mOperatorIDs[position]);
        // The typeface is set on every bind, so recycled rows always show the light font.
        FontSettings fontSettings = new FontSettings();
        Typeface tf = fontSettings.setFonts(mAdapterContext, "Light");
        holder.operatorTextView.setTypeface(tf);
        return convertView;


    }


    public static String getPosition() {
        return posClicked;
    }

    public static class ViewHolder {
        private TextView operatorTextView;
        public int position;
    }

    @Override
    public void onClick(View view) {

    }
}
