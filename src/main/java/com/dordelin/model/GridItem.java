package com.dordelin.model;

import android.content.Context;
import android.content.res.TypedArray;

import com.dordelin.cma.R;

import java.util.ArrayList;

/**
 * Serves as a home-grid cell model and also as a factory that builds the home and corporate menus
 * from resource arrays.
 */
public class GridItem {

	private String title;
	private String title_ar;
	private int icon,position,id;
	/**
	 * The counter defaults to "0" and stays hidden unless a constructor or setter turns it on.
	 */
	private String count = "0";
	// boolean to set visiblity of the counter
	private boolean isCounterVisible = false;
	private String[] mHomeListTitles;
	private TypedArray mHomeListIcons;
	private String[] mHomeItemsID;
	private String[] mHomeListTitles_AR;
	public GridItem() {
		super();
	}
	/**
	 * @param title
	 * @param icon
	 */
	public GridItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}
	/**
	 * @param title
	 * @param icon
	 * @param isCounterVisible
	 * @param count
	 */
	public GridItem(String title, int icon, boolean isCounterVisible,
			String count) {
		this.title = title;
		this.icon = icon;
		this.isCounterVisible = isCounterVisible;
		this.count = count;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @return the icon
	 */
	public int getIcon() {
		return icon;
	}
	/**
	 * @return the count
	 */
	public String getCount() {
		return count;
	}
	/**
	 * @return the isCounterVisible
	 */
	public boolean getCounterVisibility() {
		return isCounterVisible;
	}
	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @param icon
	 *            the icon to set
	 */
	public void setIcon(int icon) {
		this.icon = icon;
	}
	/**
	 * @param count
	 *            the count to set
	 */
	public void setCount(String count) {
		this.count = count;
	}
	/**
	 * @param isCounterVisible
	 *            the isCounterVisible to set
	 */
	public void setCounterVisibility(boolean isCounterVisible) {
		this.isCounterVisible = isCounterVisible;
	}
	
	public String getTitle_ar() {
		return title_ar;
	}
	public void setTitle_ar(String title_ar) {
		this.title_ar = title_ar;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}



	//To get List of all items fron menu_array
		public ArrayList<GridItem> initialOrderItems(Context context)
		{
			ArrayList<GridItem> homeGridItems = new ArrayList<GridItem>();
			
			// initialize Home items
			mHomeListTitles = context.getResources().getStringArray(R.array.home_list_items);
        	mHomeListTitles_AR = context.getResources().getStringArray(R.array.home_list_items_ar);
			
        	mHomeListIcons = context.getResources().obtainTypedArray(R.array.home_list_icons);

        	mHomeItemsID = context.getResources().getStringArray(R.array.home_list_ids);
        	
        	
        	// Loop for number of menu items
			int SIZE_OF_HOME_MENU = 12;
        	for (int i = 0 ; i < SIZE_OF_HOME_MENU ; i ++)
			{
				GridItem gridItem = new GridItem();
				
				// Set the id of the item
				gridItem.setId(Integer.parseInt(mHomeItemsID[i]));
				
				// Set the default position
				gridItem.setPosition(i + 1);
				
				// Set the icon
				gridItem.setIcon(mHomeListIcons.getResourceId(i, -1));
				
				// Set The English title
				gridItem.setTitle(mHomeListTitles[i]);	
				
				// Set The Arabic title
				gridItem.setTitle_ar(mHomeListTitles_AR[i]);
				
				// Add this item to the list
				homeGridItems.add(gridItem);
			}
			
			// Recycle the resources
        	mHomeListIcons.recycle();
        	
        	// return the menu list
        	return homeGridItems;
		}
		
		
		//To get List of all items fron menu_array
		public ArrayList<GridItem> corporateItems(Context context)
		{
			ArrayList<GridItem> corporateGridItems = new ArrayList<GridItem>();
			
			// initialize corporate items
			String mCorporateListTitles[] = context.getResources().getStringArray(R.array.corporte_grid_names);
			TypedArray mCorporateListIcons = context.getResources().obtainTypedArray(R.array.corporte_grid_imgs);

        	// Loop for number of corporate items
			int SIZE_OF_CORPORATE_MENU = 4;
			
        	for (int i = 0 ; i < SIZE_OF_CORPORATE_MENU ; i ++)
			{
				GridItem gridItem = new GridItem();				
				
				// Set the icon
				gridItem.setIcon(mCorporateListIcons.getResourceId(i, -1));
				
				// Set The title
				gridItem.setTitle(mCorporateListTitles[i]);
				
				// Add this item to the list
				corporateGridItems.add(gridItem);
			}
			
			// Recycle the resources
        	mCorporateListIcons.recycle();
        	
        	// Retuen
        	return corporateGridItems;
		}

}
