package com.dordelin.cma;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.adapter.FavouriteOptionsListAdapter;
import com.dordelin.fragment.CardNumberFragement;
import com.dordelin.fragment.MeterNumberFragement;
import com.dordelin.fragment.PhoneNumberFragement;
import com.dordelin.fragment.SeatNumberFragement;
import com.dordelin.model.Favourite;
import com.dordelin.values.AppUtils;

import java.util.ArrayList;

/**
 * Shows a popup that lets the user fill a number field either from saved favourites or from the
 * phone's contacts.
 */
public class ChooseFavOptions {

	private Context mContext;
	private Point mPoint;
	private EditText mEditText, mEditFieldTwo;
	/**
	 * The list is static and is replaced by every constructor call, so the latest caller's list is
	 * shared by all instances.
	 */
	public static ArrayList<Favourite> mFavourites = new ArrayList<Favourite>();
	private String mType;

	public ChooseFavOptions() {

	}

	/**
	 * Constructing the object immediately shows the popup, and the context must be an Activity.
	 * editFieldTwo may be null; when present it receives the same picked number as the first field.
	 */
	public ChooseFavOptions(Context context, String type, Point point, EditText editText, EditText editFieldTwo,
			ArrayList<Favourite> favourites) {
		mContext = context;
		mType = type;
		mPoint = point;
		mEditText = editText;
		mEditFieldTwo = editFieldTwo;
		mFavourites = favourites;
		showFilterPopup();
	}

	private void showFilterPopup() {
		try {
			String currentLang = new AppUtils(mContext).getLanguage();
			// Inflate the favourite options popup layout
			LinearLayout viewGroup = (LinearLayout) ((Activity) mContext).findViewById(R.id.popup);
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = layoutInflater.inflate(R.layout.favourate_popup, viewGroup);

			Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;

			// Creating the PopupWindow
			final PopupWindow popup = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					true);
			// A background drawable lets a touch outside the popup dismiss it.
			popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popup.setFocusable(true);

			// Offsets are fixed pixel values that depend on language and are not scaled to the
			// screen. Vertically the popup sits 100 px below the anchor point, or 120 px for other
			// languages.
			if (currentLang.equals("en")) {
				popup.showAtLocation(layout, Gravity.NO_GRAVITY, 550, mPoint.y + 100);
			} else {
				popup.showAtLocation(layout, Gravity.NO_GRAVITY, 280 - 210, mPoint.y + 100 + 20);
			}

			// Any dismissal clears the pick flags. This includes the one just before the contacts
			// picker opens; that handler sets them again right after dismiss().
			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					PhoneNumberFragement.mFavouitePick = false;
					MeterNumberFragement.mFavouitePick = false;
					SeatNumberFragement.mFavouitePick = false;
					CardNumberFragement.mFavouitePick = false;
				}
			});

			TextView favouriteList = (TextView) layout.findViewById(R.id.fav_list_text);
			favouriteList.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
					showPopup();

				}
			});
			TextView phoneContactList = (TextView) layout.findViewById(R.id.phone_contact_list_text);
			phoneContactList.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
					// The flags are raised for all four fragments because the contact result comes
					// back through onActivityResult with request code 0, without saying which
					// field asked.
					PhoneNumberFragement.mFavouitePick = true;
					MeterNumberFragement.mFavouitePick = true;
					SeatNumberFragement.mFavouitePick = true;
					CardNumberFragement.mFavouitePick = true;
					Intent phoneNumberIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
					((Activity) mContext).startActivityForResult(phoneNumberIntent, 0);
				}
			});

		} catch (Exception e) {
			Log.e("ChooseFavOptions", "showFilterPopup()\n" + e.toString());
			e.printStackTrace();
		}
	}

	private void showPopup() {
		LinearLayout viewGroup = (LinearLayout) ((Activity) mContext).findViewById(R.id.popup);
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.show_fav_optionns, viewGroup);

		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		final PopupWindow popup = new PopupWindow(mContext);
		popup.setContentView(view);
		// The list popup is square with a side of three quarters of the screen width, e.g. 1080 px
		// wide gives 810 x 810.
		int popupWidth = width - (width / 4);
		popup.setWidth(popupWidth);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setHeight(popupWidth);
		popup.setFocusable(true);
		popup.showAtLocation(view, Gravity.NO_GRAVITY, 200, mPoint.y + 70);

		ListView listView = (ListView) view.findViewById(R.id.fav_list);
		listView.setEmptyView(view.findViewById(android.R.id.empty));
		try {
			if (mFavourites != null) {
				// Only the first entry's number decides whether the list is shown. An empty list
				// throws at get(0), and the catch hides the list, leaving the empty view.
				if (mFavourites.get(0).mNumber != null) {
					listView.setAdapter(new FavouriteOptionsListAdapter(mContext, mFavourites));
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
							mEditText.setText(mFavourites.get(pos).mNumber);
							if (mEditFieldTwo != null) {
								mEditFieldTwo.setText(mFavourites.get(pos).mNumber);
							}
							popup.dismiss();
						}
					});
				} else {
					listView.setVisibility(View.GONE);
				}
			} else {
				listView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			listView.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

}
