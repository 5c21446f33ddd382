package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TorbeRa.ImageLoader;
import com.dordelin.cma.R;
import com.dordelin.cma.SahlhTransferActivity;
import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.model.User;
import com.dordelin.values.AppUtils;

import java.util.ArrayList;

public class ContactListAdapter extends BaseAdapter implements View.OnClickListener {
	private ViewHolder holder;
	private ArrayList<User> mContacts = new ArrayList<User>();
	private Context mAdapterContext;
	private static LayoutInflater inflater = null;

	public ImageLoader imageLoader;

	public ContactListAdapter(Context mContext,
			ArrayList<User> contacts) {

		mAdapterContext = mContext;
		mContacts = contacts;

		if (mAdapterContext != null)
			inflater = (LayoutInflater) mAdapterContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = new ImageLoader(mAdapterContext);

	}

	public int getCount() {
		return mContacts.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.phone_contact_list_details,
					parent, false);
			holder = new ViewHolder();
			holder.mContactName = (TextView) convertView
					.findViewById(R.id.contact_name);
			holder.mContactNumber = (TextView) convertView
					.findViewById(R.id.contact_number);
			holder.mProfileImage = (ImageView) convertView
					.findViewById(R.id.profile_pic);
			holder.mItemLayout = (RelativeLayout) convertView
					.findViewById(R.id.list_item_layout);
			FontSettings mfontSettings = new FontSettings();
			Typeface mTypeFace = mfontSettings
					.setFonts(mAdapterContext, "Light");
			holder.mContactName.setTypeface(mTypeFace);
			holder.mContactNumber.setTypeface(mTypeFace);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry returns the row unchanged, so a recycled view keeps the previous contact's
		// text, image and tag.
		if (null == mContacts.get(position)) {
			return convertView;
		}
		// The User is stored as the row layout's tag, and onClick reads it back to find which
		// contact was tapped.
		holder.mItemLayout.setTag(mContacts.get(position));
		holder.mItemLayout.setOnClickListener(this);

		imageLoader.DisplayImage(mAdapterContext, mContacts.get(position).mProfilePic,
				holder.mProfileImage);
		holder.mContactName.setText(mContacts.get(position).mUserName);
		holder.mContactNumber.setText(mContacts.get(position).mMobileNumber);

		return convertView;
	}

	@Override
	public void onClick(View view) {

		User mFetchingMyContactObj=null;
		mFetchingMyContactObj = new User();

		// The tag replaces the User created just above; a view without a User tag does nothing
		// below.
		mFetchingMyContactObj = (User) view.getTag();
		AppUtils mAppUtils = new AppUtils(mAdapterContext);
		String mLanguage = mAppUtils.getLanguage();

		if (mFetchingMyContactObj != null) {

			// The image cache is cleared before leaving the list for the transfer screen.
			imageLoader.clearCache();

			Intent itemClickIntent = new Intent(mAdapterContext,
					SahlhTransferActivity.class);
			itemClickIntent.putExtra("FROM_CLASS", mAdapterContext.getResources()
					.getString(R.string.class_label_fetch_contact));
			itemClickIntent.putExtra("tocard_no", mFetchingMyContactObj.mPan);
			itemClickIntent.putExtra("name", mFetchingMyContactObj.mUserName);
			mAdapterContext.startActivity(itemClickIntent);


			// Only "en" slides in from the right; every other language slides in from the left.
			if (mLanguage.equals("en")) {
				((Activity) mAdapterContext).overridePendingTransition(
						R.anim.in_from_right, R.anim.disappear);
			} else {
				((Activity) mAdapterContext).overridePendingTransition(
						R.anim.in_from_left, R.anim.disappear);
			}
		}

	}

	public static class ViewHolder {
		private TextView mContactName;
		private TextView mContactNumber;
		private ImageView mProfileImage;
		private RelativeLayout mItemLayout;
		public int position;
	}

}
