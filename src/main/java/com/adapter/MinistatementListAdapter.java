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
import com.dordelin.model.MiniStatement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists statement entries with a name and a reformatted transaction date.
 */
public class MinistatementListAdapter extends BaseAdapter implements
		View.OnClickListener {
	private ArrayList<MiniStatement> mMiniStatements;
	private static LayoutInflater inflater = null;
	private Context mAdapterContext;
	ViewHolder holder;
	static String posClicked;

	public MinistatementListAdapter(Context mContext,
			ArrayList<MiniStatement> mList) {
		this.mAdapterContext = mContext;
		this.mMiniStatements = mList;
		if (mContext != null) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	@Override
	public int getCount() {
		return mMiniStatements.size();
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
			vi = inflater.inflate(R.layout.mini_statement_list_details, parent,
					false);
			holder = new ViewHolder();

			holder.mTransactionName = (TextView) vi
					.findViewById(R.id.mTransactionName);
			holder.mTransactionDate = (TextView) vi
					.findViewById(R.id.mTransactionDate);
			// Font is set only when a row is first inflated, since recycled rows keep it.
			Typeface typeface = new FontSettings().setFonts(mAdapterContext,
					"Light");
			holder.mTransactionName.setTypeface(typeface);
			holder.mTransactionDate.setTypeface(typeface);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		holder.mTransactionName.setText(mMiniStatements.get(position).mWebserviceValue);
		// A raw date that does not match the input pattern is shown unformatted.
		holder.mTransactionDate.setText(formatDate(mMiniStatements.get(position).mTransactionDate));
		return vi;
	}

	@Override
	public void onClick(View v) {

	}

	public static String getPosition() {
		return posClicked;
	}

	/**
	 * Converts a 12-digit date, e.g. "050324143005" becomes "05-Mar-2024, 02:30 PM".
	 */
	private String formatDate(String dateValue) {
		SimpleDateFormat mOutputFormat = new SimpleDateFormat("dd-MMM-yyyy, hh:mm a");
		// Two-digit year and 24-hour time; the output uses a 12-hour clock with AM or PM.
		SimpleDateFormat mInputFormat = new SimpleDateFormat("ddMMyyHHmmss");
		Date mOutputDate = null;
		try {
			mOutputDate = mInputFormat.parse(dateValue);
		} catch (ParseException e) {
			e.printStackTrace();
			// A date in another form is shown as it came.
			return dateValue;
		}
		return mOutputFormat.format(mOutputDate);
	}

	public static class ViewHolder {
		public int position;
		private TextView mTransactionName;
		private TextView mTransactionDate;

	}

}
