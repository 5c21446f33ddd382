package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordelin.cma.R;

public class BillLInquirySuccessListAdapter extends BaseAdapter implements View.OnClickListener {
	ViewHolder holder;
	private Context mAdapterContext;
	private String[] mValues;
	private String[] mLabelsArray;
	static String posClicked;
	private static LayoutInflater inflater = null;

	public BillLInquirySuccessListAdapter(Context mContext, String[] mValue,String FromClass) {
		mAdapterContext = mContext;
		mValues = null;
		mValues = mValue;

		// The context is dereferenced here before the null check below, so a null context fails at
		// this point.
		mLabelsArray = mAdapterContext.getResources().getStringArray(
				R.array.mobile_bill_inquiry_success_details_labels_array);

		if (mAdapterContext != null)
			inflater = (LayoutInflater) mAdapterContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The row count follows mValues, so mLabelsArray must have at least as many entries or getView
	 * overruns it.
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
