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
import com.dordelin.model.PanDetails;

import java.util.ArrayList;

@SuppressWarnings({"unchecked", "unused"})
public class PanListAdapter extends BaseAdapter implements View.OnClickListener {

    private static LayoutInflater inflater = null;
    ViewHolder holder;
    ArrayList<PanDetails> mPanDetails = new ArrayList<PanDetails>();
    private Context mAdapterContext;
    static String posClicked;

    public PanListAdapter(Context callerActivity, ArrayList<PanDetails> panDetails) {
        mAdapterContext = callerActivity;
        // The list is kept by reference, so the caller's later changes appear after
        // notifyDataSetChanged.
        mPanDetails = panDetails;

        if (callerActivity != null) {
            inflater = (LayoutInflater) mAdapterContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
    }

    @Override
    public int getCount() {
        // The row count follows the list size on each call, so an empty list shows no rows.
        return mPanDetails.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the PanDetails entry.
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

            holder = new ViewHolder();

            holder.panTextView = (TextView) convertView
                    .findViewById(R.id.currency_code_text);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For example, a name of "Salary" with number "1234" renders as "Salary - 1234".
        holder.panTextView.setText(mPanDetails.get(position).mPanName + " - " + mPanDetails.get(position).mNumber);
        FontSettings fontSettings = new FontSettings();
        Typeface tf = fontSettings.setFonts(mAdapterContext, "Light");
        holder.panTextView.setTypeface(tf);
        return convertView;


    }


    public static String getPosition() {
        return posClicked;
    }


    public static class ViewHolder {

        private TextView panTextView;
        public int position;

    }

    @Override
    public void onClick(View view) {

    }
}
