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
import com.dordelin.model.Favourite;

import java.util.ArrayList;

/**
 * Lists favourites as name and number only; rows have no click handling of their own.
 */
public class FavouriteOptionsListAdapter extends BaseAdapter implements
		View.OnClickListener {
	private ArrayList<Favourite> mFavouriteList;
	/**
	 * Shared across all instances; the last constructor call with a non-null context sets it.
	 */
	private static LayoutInflater inflater = null;
	private Context mAdapterContext;
	ViewHolder holder;
	/**
	 * Never assigned here, so getPosition returns null unless other code in the package sets it.
	 */
	static String posClicked;

	public FavouriteOptionsListAdapter(Context mContext,
			ArrayList<Favourite> mFavouriteList) {
		this.mAdapterContext = mContext;
		this.mFavouriteList = mFavouriteList;
		if (mContext != null) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	@Override
	public int getCount() {
		return mFavouriteList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.favoptions_deatils, parent, false);
			holder = new ViewHolder();

			holder.mUserName = (TextView) vi.findViewById(R.id.username_fav);
			holder.mNumber = (TextView) vi.findViewById(R.id.user_number_fav);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		// Both texts are set on every call because recycled rows keep the previous item's values.
		holder.mNumber.setText(mFavouriteList.get(position).mNumber);
		holder.mUserName.setText(mFavouriteList.get(position).mName);
		// A fresh font lookup runs for every row that is bound.
		Typeface typeface = new FontSettings().setFonts(mAdapterContext,
				"Light");
		holder.mNumber.setTypeface(typeface);
		holder.mUserName.setTypeface(typeface);
		return vi;
	}

	@Override
	public void onClick(View v) {

	}

	public static String getPosition() {
		return posClicked;
	}

	public static class ViewHolder {
		public int position;
		private TextView mUserName;
		private TextView mNumber;

	}

}
