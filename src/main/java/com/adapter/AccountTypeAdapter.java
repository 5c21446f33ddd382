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

public class AccountTypeAdapter extends BaseAdapter implements View.OnClickListener {
	ViewHolder holder;
	private Context mAdapterContext;
	static String posClicked;

	private static LayoutInflater inflater = null;
	private String[] mAccountTypes;

	public AccountTypeAdapter(Context mContext, String FromClass) {
		mAdapterContext = mContext;

		if (mAdapterContext != null)
			inflater = (LayoutInflater) mAdapterContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			// Runs even when the context is null, so a null context fails here rather than at the
			// guarded inflater lookup above.
			mAccountTypes = mAdapterContext.getResources().getStringArray(
					R.array.from_to_account_types);
		
	}

	/**
	 * The row count comes from the resource array, so getView only ever indexes within it.
	 */
	public int getCount() {
		return mAccountTypes.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.currency_code_list_details,
					parent, false);
			holder = new ViewHolder();
			holder.currencyCodeTextView = (TextView) convertView
					.findViewById(R.id.currency_code_text);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.currencyCodeTextView.setText(mAccountTypes[position]);
		// A new FontSettings and typeface are built on every bind, including for recycled rows,
		// not once per row view.
		FontSettings mfontSettings = new FontSettings();
		Typeface mTypeFace = mfontSettings.setFonts(mAdapterContext,"Light");
		holder.currencyCodeTextView.setTypeface(mTypeFace);

		return convertView;
	}

	public void onClick(View v) {
	}

	public static String getPosition() {
		return posClicked;
	}

	public static class ViewHolder {
		private TextView currencyCodeTextView;
		public int position;
	}

}
