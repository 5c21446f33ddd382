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
 * Shows one statement's fields as label and value pairs; label i goes with value i.
 */
public class MinistatementDetailedListAdapter extends BaseAdapter implements
		View.OnClickListener {
	private String[] mValues;
	/**
	 * Labels are objects and are shown through toString, so a null entry throws when bound.
	 */
	private Object[] mLabelsArray;
	private static LayoutInflater inflater = null;
	private Context mAdapterContext;
	ViewHolder holder;
	static String posClicked;

	public MinistatementDetailedListAdapter(Context mContext, String[] values,
			Object[] label) {
		this.mAdapterContext = mContext;
		this.mValues = values;
		this.mLabelsArray = label;
		if (mContext != null) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	@Override
	public int getCount() {
		// Count follows the values, so the labels must be at least as long.
		return mValues.length;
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
			vi = inflater.inflate(R.layout.bill_list_details, parent, false);
			holder = new ViewHolder();

			holder.mSubjectname = (TextView) vi.findViewById(R.id.item_head);
			holder.mSubjectValue = (TextView) vi.findViewById(R.id.item_value);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// Throws if the labels array is shorter than the values array.
		holder.mSubjectname.setText(mLabelsArray[position].toString());
		holder.mSubjectValue.setText(mValues[position]);

		// Font is reapplied on every bind of a row.
		Typeface typeface = new FontSettings().setFonts(mAdapterContext,
				"Light");
		holder.mSubjectname.setTypeface(typeface);
		holder.mSubjectValue.setTypeface(typeface);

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
		private TextView mSubjectname;
		private TextView mSubjectValue;

	}

}
