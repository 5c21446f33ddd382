package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordelin.cma.R;

/**
 * Pairs each value with a label chosen by payee id, label i beside value i.
 */
public class HigherEducationSuccessListAdapter extends BaseAdapter implements
		View.OnClickListener {
	private String[] mValues;
	private String[] mLabelsArray;
	private static LayoutInflater inflater = null;
	private Context mAdapterContext;
	ViewHolder holder;
	static String posClicked;

	public HigherEducationSuccessListAdapter(Context mContext, String[] values,
			String payeeId) {
		this.mAdapterContext = mContext;
		this.mValues = values;
		// A payee id matching neither resource leaves the labels null, and the first bound row
		// then throws.
		if (payeeId.equals(this.mAdapterContext.getResources().getString(
				R.string.payee_id_higher_education))) {
			mLabelsArray = this.mAdapterContext.getResources()
					.getStringArray(
							R.array.HE_Sudan_success_details_labels_array);
		} else if (payeeId.equals(this.mAdapterContext.getResources()
				.getString(R.string.payee_id_higher_education_arab))) {
			mLabelsArray = this.mAdapterContext.getResources()
					.getStringArray(
							R.array.HE_arab_success_details_labels_array);
		}

		// Checked only after the context has already been used above, so a null context fails
		// before this point.
		if (mContext != null) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	@Override
	public int getCount() {
		// Row count follows the values, so the chosen label array must have at least as many
		// entries as there are values.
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
		// Throws ArrayIndexOutOfBoundsException if the labels are shorter than the values.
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
