package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordelin.cma.R;

/**
 * Shows top-up result values beside a fixed label array; the payee id argument is ignored.
 */
public class MobileTopUpSuccessListAdapter extends BaseAdapter implements
		View.OnClickListener {
	private String[] mValues;
	private String[] mLabelsArray;
	private static LayoutInflater inflater = null;
	private Context mAdapterContext;
	ViewHolder holder;
	static String posClicked;

	public MobileTopUpSuccessListAdapter(Context mContext, String[] values, String payeeId) {
		this.mAdapterContext = mContext;
		this.mValues = values;
		// Reads resources before the null check below, so a null context throws here.
		this.mLabelsArray = this.mAdapterContext
				.getResources()
				.getStringArray(
						R.array.mobile_bill_payment_success_details_labels_array);
		if (mContext != null) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	@Override
	public int getCount() {
		// The label array must hold at least as many entries as there are values.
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
		// Throws if there are more values than labels.
		holder.mSubjectname.setText(mLabelsArray[position]);
		holder.mSubjectValue.setText(mValues[position]);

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
