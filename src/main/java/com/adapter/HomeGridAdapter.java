package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordelin.cma.R;
import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.model.GridItem;
import com.dordelin.values.AppUtils;

import java.util.ArrayList;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

/**
 * Home screen grid whose items can be reordered; each cell is sized to a third of the display
 * width.
 */
public class HomeGridAdapter extends BaseDynamicGridAdapter {

	private ArrayList<GridItem> mGridItems;
	private static LayoutInflater inflater = null;
	public Context mContext;
	private ViewHolder holder;
	static String posClicked;
	private String mAppLanguage;

	public HomeGridAdapter(Context context, ArrayList<GridItem> list, int numColumns) {
		super(context, list, numColumns);
		this.mContext = context;
		this.mGridItems = list;
		// Language is read once, so a change takes effect only when a new adapter is built.
		mAppLanguage = new AppUtils(context).getLanguage();
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.grid_details, parent, false);

			holder = new ViewHolder();
			holder.categoryName = (TextView) vi.findViewById(R.id.categoryname);

			holder.categoryimg = (ImageView) vi.findViewById(R.id.categoryImg);

			holder.mGridLayout = (RelativeLayout) vi.findViewById(R.id.gridlay);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		Typeface typeface = new FontSettings().setFonts(mContext, "Light");

		holder.categoryName.setTypeface(typeface);

		// The item comes from the dynamic grid base class, which reflects any reordering.
		holder.build((GridItem) getItem(position),mAppLanguage);

		// Width and height are equal, so cells are square.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				getGridSize(), getGridSize());
		holder.mGridLayout.setLayoutParams(layoutParams);

		return vi;

	}

	public static String getPosition() {
		return posClicked;
	}

	public static class ViewHolder {
		private TextView categoryName;
		private ImageView categoryimg;
		private RelativeLayout mGridLayout;

		void build(GridItem item,String mLanguage) {
			try {
				// A bad icon resource is logged and skipped so the title still gets set.
				categoryimg.setImageResource(item.getIcon());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Any language other than "en" shows the Arabic title.
			if(mLanguage.equals("en")){
				categoryName.setText(item.getTitle());
			}else{
				categoryName.setText(item.getTitle_ar());
			}

			// Known menu item ids override the icon with a fixed drawable
			if (item.getId() == 11000) {
				categoryimg
						.setImageResource(R.drawable.change_password_icon);
			}
			if (item.getId() == 10000) {
				categoryimg.setImageResource(R.drawable.change_ipin_icon);
			}
			if (item.getId() == 9000) {
				categoryimg
						.setImageResource(R.drawable.available_balance_icon);
			}
			if (item.getId() == 8000) {
				categoryimg
						.setImageResource(R.drawable.corporate_transaction_icon);
			}
			if (item.getId() == 5000) {
				categoryimg.setImageResource(R.drawable.card_transfer_icon);
			}
			if (item.getId() == 2000) {
				categoryimg.setImageResource(R.drawable.bill_payment_icon);
			}
			if (item.getId() == 3000) {
				categoryimg.setImageResource(R.drawable.mobile_top_up_icon);
			}
			if (item.getId() == 4000) {
				categoryimg
						.setImageResource(R.drawable.electricity_purchase_icon);
			}
			if (item.getId() == 6000) {
				categoryimg.setImageResource(R.drawable.ministatement_icon);
			}
			if (item.getId() == 7000) {
				categoryimg.setImageResource(R.drawable.generate_voucher_icon);
			}
			if (item.getId() == 12000) {
				categoryimg.setImageResource(R.drawable.sahlh_user_icon);
			}
			if (item.getId() == 13000) {
				categoryimg.setImageResource(R.drawable.ic_sahlh_pay);
			}
		}
	}

	private int getGridSize() {
		// Requires the context to be an Activity, otherwise this cast throws.
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Subtracts 4 pixels and divides into three columns, e.g. a 1080 px wide display gives
		// (1080 - 4) / 3 = 358 px per cell.
		return (size.x - 4) / 3;
	}


}
