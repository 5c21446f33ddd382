// Stand-in for org.askerov.dynamicgrid.BaseDynamicGridAdapter (the "DynamicGrid" library, not
// served by any registry): a BaseAdapter over its own copy of the given list, whose order
// DynamicGridView changes while a tile is dragged.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final List<Object> mItems;
    private final int mColumnCount;

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        mItems = new ArrayList<Object>(items);
        mColumnCount = columnCount;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, unlike the library's stable per-item ids.
        return position;
    }

    int getColumnCount() {
        return mColumnCount;
    }

    void reorderItems(int originalPosition, int newPosition) {
        mItems.add(newPosition, mItems.remove(originalPosition));
        notifyDataSetChanged();
    }
}
