package com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordelin.cma.R;
import com.dordelin.custom.fonts.FontSettings;

/**
 * Lists the history type labels from resources; the language argument is ignored.
 */
public class HistoryTypeAdapter extends BaseAdapter implements View.OnClickListener {
	private String[] mHistoryTypes;
	private static LayoutInflater inflater = null;
	private Context mAdapterContext;
	ViewHolder holder;
	static String posClicked;

	public HistoryTypeAdapter(Context mContext, String mAppLanguage) {
		this.mAdapterContext = mContext;
		if (mContext != null) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

			// Uses the context without a null check, so a null context throws here.
			mHistoryTypes = mAdapterContext.getResources().getStringArray(
					R.array.history_type_labels_arrays);
	}

	@Override
	public int getCount() {
		return mHistoryTypes.length;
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
		View view = convertView;

		if (convertView == null) {
			view = inflater.inflate(R.layout.currency_code_list_details,
					parent, false);
			holder = new ViewHolder();
			holder.currencyCodeTextView = (TextView) view
					.findViewById(R.id.currency_code_text);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

			// Color is set on every bind so a recycled row never keeps a different color.
			holder.currencyCodeTextView.setTextColor(Color.BLACK);
		
		// Position always indexes the array because getCount returns its length.
		holder.currencyCodeTextView.setText(mHistoryTypes[position]);
		Typeface typeface = new FontSettings().setFonts(mAdapterContext,
				"Light");
		holder.currencyCodeTextView.setTypeface(typeface);
		return view;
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
