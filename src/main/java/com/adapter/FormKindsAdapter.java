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
 * Shows the entries of the form kinds string array, one row each, in resource order.
 */
public class FormKindsAdapter extends BaseAdapter implements View.OnClickListener {
	private String[] mFormKinds;
	private static LayoutInflater inflater = null;
	private Context mAdapterContext;
	ViewHolder holder;
	static String posClicked;

	public FormKindsAdapter(Context mContext, String mAppLanguage) {
		this.mAdapterContext = mContext;
		if (mContext != null) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// Uses the context without the null check above, so a null context throws here; the
		// language argument is ignored.
		mFormKinds = mAdapterContext.getResources().getStringArray(
				R.array.form_kind_arrays);
	}

	@Override
	public int getCount() {
		return mFormKinds.length;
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
			vi = inflater.inflate(R.layout.currency_code_list_details, parent,
					false);
			holder = new ViewHolder();
			holder.currencyCodeTextView = (TextView) vi
					.findViewById(R.id.currency_code_text);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// Row count comes from the same array, so position is always a valid index.
		holder.currencyCodeTextView.setText(mFormKinds[position]);

		// Font is reapplied on every bind, including recycled rows.
		Typeface typeface = new FontSettings().setFonts(mAdapterContext,
				"Light");
		holder.currencyCodeTextView.setTypeface(typeface);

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
		private TextView currencyCodeTextView;

	}

}
