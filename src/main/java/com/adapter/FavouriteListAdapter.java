package com.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordelin.cma.FavouriteActivity;
import com.dordelin.cma.R;
import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.model.Favourite;

import java.util.ArrayList;

/**
 * Each row shows one favourite's name and number, with an icon chosen by its type and delete and
 * edit buttons that call back into the hosting activity.
 */
public class FavouriteListAdapter extends BaseAdapter implements
		View.OnClickListener {
	private ArrayList<Favourite> mFavouriteList;
	/**
	 * Static, so every instance shares the inflater taken from the most recently built adapter's
	 * context.
	 */
	private static LayoutInflater inflater = null;
	private Context mAdapterContext;
	ViewHolder holder;

	public FavouriteListAdapter(Context mContext,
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
		// Returns the position itself, not the Favourite, so callers casting the result to
		// Favourite would fail.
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
			vi = inflater.inflate(R.layout.favourite_list_details_show, parent,
					false);
			holder = new ViewHolder();

			holder.mSubjectname = (TextView) vi.findViewById(R.id.item_head);
			holder.mIcon = (ImageView) vi
					.findViewById(R.id.icon);
			holder.mDeleteButton = (ImageView) vi
					.findViewById(R.id.delete_button);
			holder.mEditButton = (ImageView) vi.findViewById(R.id.edit_button);
			holder.mSubjectValue = (TextView) vi.findViewById(R.id.item_value);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// Every bound field is rewritten on each call because a recycled row still holds the
		// previous item's text.
		holder.mSubjectname.setText(mFavouriteList.get(position).mName);
		holder.mSubjectValue.setText(mFavouriteList.get(position).mNumber);

		Typeface typeface = new FontSettings().setFonts(mAdapterContext,
				"Light");
		holder.mSubjectname.setTypeface(typeface);
		holder.mSubjectValue.setTypeface(typeface);
		// Any type other than "phone", "meter" or "card", including an empty one, gets the QR
		// icon; a null type throws here.
		if (mFavouriteList.get(position).mType.equals("phone")) {

			holder.mIcon.setBackgroundResource(R.drawable.phone_icon);

		}
		else if (mFavouriteList.get(position).mType.equals("meter")) {
			holder.mIcon.setBackgroundResource(R.drawable.meter_icon);
		} else if (mFavouriteList.get(position).mType.equals("card")) {
			holder.mIcon.setBackgroundResource(R.drawable.pan_icon);
		}else{
			holder.mIcon.setBackgroundResource(R.drawable.qr_icon);
		}

		// The position is stored on the button so the shared click listener can find which row it
		// belongs to.
		holder.mDeleteButton.setTag(Integer.valueOf(position));
		holder.mDeleteButton.setOnClickListener(this);

		holder.mEditButton.setTag(Integer.valueOf(position));
		holder.mEditButton.setOnClickListener(this);
		

		return vi;
	}
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.delete_button:

			ImageView imageView = (ImageView) v;
			int pos = (Integer) imageView.getTag();
			// Only acts while the view reports itself pressed, so a click fired without a press
			// does nothing.
			if (imageView.isPressed()) {

				((FavouriteActivity) mAdapterContext).deleteItem(
						mAdapterContext,
						mFavouriteList.get(pos).mId);

			}
			break;
		case R.id.edit_button:
			imageView = (ImageView) v;
			pos = (Integer) imageView.getTag();
			if (imageView.isPressed()) {
				((FavouriteActivity) mAdapterContext).editItem(
						mAdapterContext,
						mFavouriteList.get(pos));

			}
			break;
	

		}

	}

	public static class ViewHolder {
		public int position;
		private TextView mSubjectname;
		private TextView mSubjectValue;
		private ImageView mIcon;
		private ImageView mDeleteButton;
		private ImageView mEditButton;

	}

}
