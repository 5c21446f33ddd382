package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordelin.cma.R;

public class BillListAdapter extends BaseAdapter implements View.OnClickListener {
	ViewHolder holder;
	private Context mAdapterContext;
	private String[] mValues;
	private String[] mLabelsArray;
	static String posClicked;
	private static LayoutInflater inflater = null;

	public BillListAdapter(Context mContext, String[] mValue,String FromClass) {
		mAdapterContext = mContext;
		mValues = null;
		mValues = mValue;

		// FromClass is compared against resource strings; card transfer and fetch contact share
		// one label set. Any other value leaves mLabelsArray null, and getView then fails on the
		// first row.
		if (FromClass.equals(mAdapterContext.getResources().getString(R.string.class_label_card_transfer)) || 
				FromClass.equals(mAdapterContext.getResources().getString(R.string.class_label_fetch_contact))) {
			mLabelsArray = mAdapterContext.getResources().getStringArray(
					R.array.card_transfer_success_details_labels_array);
		} else if (FromClass.equals(mAdapterContext.getResources().getString(R.string.class_label_generate_voucher))) {
			mLabelsArray = mAdapterContext.getResources().getStringArray(
					R.array.voucher_success_details_labels_array);
		} else if (FromClass.equals(mAdapterContext.getResources().getString(R.string.class_label_electricity_purchase))) {
			mLabelsArray = mAdapterContext.getResources().getStringArray(
					R.array.electricity_success_details_labels_array);
		} else if (FromClass.equals(mAdapterContext.getResources().getString(R.string.class_label_customs))) {
			mLabelsArray = mAdapterContext.getResources().getStringArray(
					R.array.customs_success_details_labels_array);
		}

		if (mAdapterContext != null)
			inflater = (LayoutInflater) mAdapterContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The count follows mValues; the chosen label array must be at least this long.
	 */
	public int getCount() {
		return mValues.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.bill_list_details, parent,
					false);
			holder = new ViewHolder();
			holder.mSubjectname = (TextView) convertView
					.findViewById(R.id.item_head);
			holder.mSubjectValue = (TextView) convertView
					.findViewById(R.id.item_value);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Labels and values are paired by index, so both arrays must share the same order.
		holder.mSubjectname.setText(mLabelsArray[position]);
		holder.mSubjectValue.setText(mValues[position]);

		return convertView;
	}

	public void onClick(View v) {
	}

	public static String getPosition() {
		return posClicked;
	}

	public static class ViewHolder {
		private TextView mSubjectname;
		private TextView mSubjectValue;
		public int position;
	}
}
