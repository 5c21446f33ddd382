package com.dordelin.DataBase.Implementation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dordelin.DataBase.DBHelper;
import com.dordelin.DataBase.Service;
import com.dordelin.constants.ConstantsInterface;
import com.dordelin.model.GridItem;

import java.util.ArrayList;

/**
 * Stores the home-screen grid items, one row per tile, ordered by their position column.
 */
public class DashBoard implements Service.IDashBoard {

    private DBHelper dbHelper;

    /**
     * To fetch existing data refer to  grid view items (UI)
     *
     * @param context
     */
    @Override
    public ArrayList<GridItem> fetchItems(Context context) {

        dbHelper = DBHelper.getInstance(context);

        ArrayList<GridItem> items = new ArrayList<>();

        if (dbHelper == null) return null;

        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        synchronized (DBHelper.lock) {
            Cursor cursor = null;
            try {
                // Tiles come back sorted by the stored position, which insertItems sets from the
                // list index.
                String query = " ORDER BY " + ConstantsInterface.HomeGridItems.ORDER + " ASC";

                try {
                    cursor = db.rawQuery("SELECT * FROM " + ConstantsInterface.HomeGridItems.DB_GRID + query, new String[]{});
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            items.add(cursorToItems(cursor, context));
                        }
                    }
                } catch (SQLiteException s) {
                    s.printStackTrace();
                } finally {
                    cursor.close();
                }

            } catch (Exception e) {
            } finally {
                // A return inside finally overrides the normal return and any pending exception.
                if (db == null) return null;
            }
            return items;
        }
    }

    /**
     * To Make item model object
     *
     * @param cursor
     * @param context
     */
    private GridItem cursorToItems(Cursor cursor, Context context) {
        GridItem item = new GridItem();
        // getColumnIndex returns -1 for an absent column, so each mapped column must exist in the
        // table.
        item.setId(cursor.getInt(cursor.getColumnIndex(ConstantsInterface.HomeGridItems.ID)));
        item.setPosition(cursor.getInt(cursor.getColumnIndex(ConstantsInterface.HomeGridItems.ORDER)));
        item.setIcon(cursor.getInt(cursor.getColumnIndex(ConstantsInterface.HomeGridItems.ICON_NAME)));
        item.setTitle(cursor.getString(cursor.getColumnIndex(ConstantsInterface.HomeGridItems.NAME_EN)));
        item.setTitle_ar(cursor.getString(cursor.getColumnIndex(ConstantsInterface.HomeGridItems.NAME_AR)));
        return item;
    }

    /**
     * To Insert new data in dash-board grid
     *
     * @param context
     * @param items
     */
    @Override
    public void insertItems(Context context, ArrayList<GridItem> items) {
        dbHelper = DBHelper.getInstance(context);

        if (dbHelper == null) return;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (db == null) return;

        synchronized (DBHelper.lock) {
            try {
                // Exactly the first 12 items are written; a shorter list throws
                // IndexOutOfBoundsException, which is swallowed after the earlier rows are
                // inserted, and items past 12 are ignored.
                for (int position = 0; position < 12; position++) {

                    ContentValues values = new ContentValues();
                    values.put(ConstantsInterface.HomeGridItems.ID, items.get(position).getId());
                    // The position saved is the list index, not the item's own position, so the
                    // list order decides the grid order.
                    values.put(ConstantsInterface.HomeGridItems.ORDER, position);
                    values.put(ConstantsInterface.HomeGridItems.ICON_NAME, items.get(position).getIcon());
                    values.put(ConstantsInterface.HomeGridItems.NAME_EN, items.get(position).getTitle());
                    values.put(ConstantsInterface.HomeGridItems.NAME_AR, items.get(position).getTitle_ar());

                    if (db != null) {
                        // Plain insert, so a row that clashes with a unique key is skipped, not
                        // replaced.
                        db.insert(ConstantsInterface.HomeGridItems.DB_GRID, null, values);
                    } else {
                        break;
                    }
                }

            } catch (Exception e) {
            } finally {
                if (db != null) {
                    db.close();
                    dbHelper.close();
                }
            }
        }

    }

    /**
     * To delete the existing data
     *
     * @param context
     */
    @Override
    public void deleteRecords(Context context) {

        dbHelper = DBHelper.getInstance(context);

        if (dbHelper == null) return;

        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Passing null as the where clause deletes every row in the grid table.
        db.delete(ConstantsInterface.HomeGridItems.DB_GRID, null, null);

        if (db != null) {
            db.close();
            dbHelper.close();
        }
    }

    /**
     * To update the Arabic title of a grid item
     *
     * @param db
     * @param title
     * @param itemId
     */
    @Override
    public void onUpdate(SQLiteDatabase db, String title, int itemId) {

        String whereClause = ConstantsInterface.HomeGridItems.ID + " = ?";

        try {
            ContentValues values = new ContentValues();
            values.put(ConstantsInterface.HomeGridItems.NAME_AR, title);
            // updating
            db.update(ConstantsInterface.HomeGridItems.DB_GRID, values, whereClause, new String[]{itemId + ""});

        } catch (SQLiteException s) {
            s.printStackTrace();
        }

    }
}
