package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordelin.cma.R;
import com.dordelin.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * A grid of four share options, pairing titles from share_items_name with icons from share_icons
 * by index.
 */
public class ShareGridAdapter extends BaseAdapter {

    private static LayoutInflater inflater = null;
    ViewHolder holder;
    private Context mContext;
    private String mLanguage;
    static String posClicked;

    private ArrayList<NavDrawerItem> mItems;
    private TypedArray mShareIcons;
    private String[] mShareItemsTitles;

    public ShareGridAdapter(Context context, String lang) {
        mContext = context;
        mLanguage = lang;
        // There is no null check here, so a non-null context is required.
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mShareItemsTitles = mContext.getResources().getStringArray(R.array.share_items_name);
        mShareIcons = mContext.getResources().obtainTypedArray(R.array.share_icons);

        mItems = new ArrayList<NavDrawerItem>();
        // Both arrays need at least four entries. An icon entry that is missing resolves to -1.
        mItems.add(new NavDrawerItem(mShareItemsTitles[0], mShareIcons.getResourceId(0, -1)));

        mItems.add(new NavDrawerItem(mShareItemsTitles[1], mShareIcons.getResourceId(1, -1)));

        mItems.add(new NavDrawerItem(mShareItemsTitles[2], mShareIcons.getResourceId(2, -1)));

        mItems.add(new NavDrawerItem(mShareItemsTitles[3], mShareIcons.getResourceId(3, -1)));

        // The TypedArray is recycled only after the icon IDs are copied into the items, since it
        // must not be read afterwards.
        mShareIcons.recycle();
    }

    @Override
    public int getCount() {
        // Fixed at four to match the items built in the constructor; it must change with them.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            convertView = inflater.inflate(
                    R.layout.share_popup_details, parent,
                    false);

            holder = new ViewHolder();
            holder.itemName = (TextView) convertView.findViewById(R.id.share_item_name);
            holder.itemImage = (ImageView) convertView.findViewById(R.id.share_icon);

            convertView.setTag(holder);

        } else {

            // A recycled view brings back the holder stored in its tag when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.itemImage.setImageResource(mItems.get(position).getIcon());
        holder.itemName.setText(mItems.get(position).getTitle());
        return convertView;
    }

    public static String getPosition() {
        return posClicked;
    }


    public static class ViewHolder {
        public TextView itemName;
        public ImageView itemImage;
        public int position;
    }


}
