package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordelin.cma.CustomAndHigherEducationActivity;
import com.dordelin.cma.CustomsActivity1;
import com.dordelin.cma.EtransactionActivity;
import com.dordelin.cma.R;
import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.model.GridItem;
import com.dordelin.values.AppUtils;

import java.util.ArrayList;

public class CorporateGridAdapter extends BaseAdapter {
	private String mAppLanguage;
	public Context mContext;
	private static LayoutInflater inflater = null;
	private ViewHolder holder;
	private ArrayList<GridItem> mGridItems;
	static String posClicked;

	public CorporateGridAdapter(Context mContext, ArrayList<GridItem> data) {

		this.mContext = mContext;
		this.mGridItems = data;

		AppUtils mAppSessionUtils = new AppUtils(this.mContext);
		mAppLanguage = mAppSessionUtils.getLanguage();

		inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// The disabled state, texts and click handler are set only when a cell is first inflated.
		// A recycled convertView keeps the earlier position's content and switch, so one whose
		// tag is another item is not reused.
		if (convertView != null && convertView.getTag() != getItem(position)) {
			convertView = null;
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.corporate_item, parent,
					false);
			holder = new ViewHolder();
			holder.categoryName = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.categoryimg = (ImageView) convertView
					.findViewById(R.id.item_img);
			holder.mGridLayout = (LinearLayout) convertView
					.findViewById(R.id.grid_item_layout);
			
			
			// The third and fourth items are shown disabled
			if(position==2 || position==3){
								
				// Disabling the layout stops it from receiving clicks, so cases 2 and 3 below are
				// not reached from these cells.
				holder.mGridLayout.setEnabled(false);
				
			}

			FontSettings mfontSettings = new FontSettings();
			Typeface mTypeFace = mfontSettings.setFonts(mContext, "Light");
			holder.categoryName.setTypeface(mTypeFace);

			holder.build((GridItem) getItem(position), mAppLanguage);
			holder.mGridLayout.setTag(getItem(position));

			holder.mGridLayout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// The action is chosen by grid position, not by the GridItem tag, so the order
					// of mGridItems must match these cases.
					switch (position) {
					// Custom
					case 0: {

						Intent mNavigationItemIntent = new Intent(mContext,
								CustomAndHigherEducationActivity.class);
						Bundle extras = new Bundle();
						extras.putString("FROM_CLASS", mContext.getResources()
								.getString(R.string.class_label_customs));
						mNavigationItemIntent.putExtras(extras);
						mContext.startActivity(mNavigationItemIntent);

						break;
					}
					// Higher Education
					case 1: {

						Intent mNavigationItemIntent = new Intent(mContext,
								CustomAndHigherEducationActivity.class);
						Bundle extras = new Bundle();
						extras.putString("FROM_CLASS", mContext.getResources()
								.getString(R.string.class_label_higher_education));
						mNavigationItemIntent.putExtras(extras);
						mContext.startActivity(mNavigationItemIntent);
						break;
					}
					// E15
					case 2: {

						Intent mNavigationItemIntent = new Intent(mContext, CustomsActivity1.class);
						Bundle extras = new Bundle();
						extras.putString("FROM_CLASS", mContext.getResources()
								.getString(R.string.class_label_e15));
						mNavigationItemIntent.putExtras(extras);
						mContext.startActivity(mNavigationItemIntent);
						
						
						break;
					}
					// E-Transaction
					case 3: {

						Intent mNavigationItemIntent = new Intent(mContext,
								EtransactionActivity.class);
						Bundle extras = new Bundle();
						extras.putString("FROM_CLASS", mContext.getResources()
								.getString(R.string.class_label_etransaction));
						mNavigationItemIntent.putExtras(extras);
						mContext.startActivity(mNavigationItemIntent);
						break;
					}
					default: {
						break;
					}
					}
				}

			});
		}

		return convertView;
	}

	public static String getPosition() {

		return posClicked;

	}

	/**
	 * Three columns across the screen width with 4 px taken off; a 1080 px width gives (1080-4)/3
	 * = 358.
	 */
	private int getGridSize() {

		// The cast requires an Activity context.
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		width = ((width - 4) / 3);
		return width;
	}

	public int getCount() {
		return mGridItems.size();
	}

	public Object getItem(int position) {

		return mGridItems.get(position);
	}

	/**
	 * Every item reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public static class ViewHolder {

		private TextView categoryName;
		private ImageView categoryimg;
		private LinearLayout mGridLayout;

		void build(GridItem item, String sLanguage) {

			categoryimg.setImageResource(item.getIcon());

			categoryName.setText(item.getTitle());
		}

	}

}
