package com.dordelin.DataBase.Implementation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dordelin.DataBase.DBHelper;
import com.dordelin.DataBase.Service;
import com.dordelin.constants.ConstantsInterface;
import com.dordelin.model.Favourite;

import java.util.ArrayList;

/**
 * Stores favourite entries, each tagged with a data type so fetchItems can return one kind at a
 * time.
 */
public class FavouriteImpl implements Service.IFavourite {

    private DBHelper dbHelper;

    @Override
    public void insertItems(Context context, ArrayList<Favourite> items) {

        dbHelper = DBHelper.getInstance(context);

        if (dbHelper == null) return;

        SQLiteDatabase database = dbHelper.getWritableDatabase();

        if (database == null) return;

        synchronized (DBHelper.lock) {
            try {

                for (Favourite favouriteItem : items) {

                    // INSERT OR REPLACE makes an entry that clashes with a unique key overwrite
                    // the stored one.
                    database.execSQL("INSERT  OR REPLACE INTO " + ConstantsInterface.FavouriteList.DB_FAVOURITE + " ( "
                                    + ConstantsInterface.FavouriteList.NAME + ","
                                    + ConstantsInterface.FavouriteList.DATA + ","
                                    + ConstantsInterface.FavouriteList.DATA_TYPE + ") VALUES (?,?,?)",
                            new Object[]{String.valueOf(favouriteItem.mName),
                                    String.valueOf(favouriteItem.mNumber),
                                    String.valueOf(favouriteItem.mType)}
                    );
                }

            } catch (Exception e) {
            } finally {
                if (database != null) {
                    database.close();
                    dbHelper.close();
                }
            }
        }
    }

    @Override
    public ArrayList<Favourite> fetchItems(Context context, String dataType) {

        dbHelper = DBHelper.getInstance(context);

        ArrayList<Favourite> items = new ArrayList<>();

        if (dbHelper == null) return null;

        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        synchronized (DBHelper.lock) {
            Cursor cursor = null;
            try {
                // The type goes in as a bound argument; a null dataType becomes the text "null"
                // and matches only rows stored that way.
                String query =  " WHERE " + ConstantsInterface.FavouriteList.DATA_TYPE + " = ?";
                try {
                    cursor = db.rawQuery("SELECT * FROM " + ConstantsInterface.FavouriteList.DB_FAVOURITE + query,
                            new String[]{String.valueOf(dataType)});
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            items.add(cursorToItems(cursor));
                        }
                    }
                } catch (SQLiteException s) {
                    s.printStackTrace();
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
            } finally {
                if (db == null) return null;
            }
        }

        // Unlike the contacts and grid reads, this read closes the connection after the lock is
        // released.
        db.close();
        dbHelper.close();
        return items;

    }

    /**
     * @param - Cursor object
     * @return - favourite object
     */
    private Favourite cursorToItems(Cursor cursor) {
        Favourite item = new Favourite();

        // Columns are looked up by the PanCardList names while the rows come from FavouriteList,
        // so both constant sets must resolve to the same column names.
        item.setName(cursor.getString(cursor.getColumnIndex(ConstantsInterface.PanCardList.NAME)));
        item.setNumber(cursor.getString(cursor.getColumnIndex(ConstantsInterface.PanCardList.DATA)));
        item.setType(cursor.getString(cursor.getColumnIndex(ConstantsInterface.PanCardList.DATA_TYPE)));

        return item;
    }

    @Override
    public void deleteRecords(Context context) {

        dbHelper = DBHelper.getInstance(context);

        if (dbHelper == null) return;

        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        // This locks on the database object, not DBHelper.lock, so it does not keep out inserts
        // and fetches that hold the shared lock.
        synchronized (db) {
            try {
                // Null where clause: every favourite of every type is removed.
                db.delete(ConstantsInterface.FavouriteList.DB_FAVOURITE, null, null);
            } catch (Exception e) {
            } finally {
                if (db != null) {
                    db.close();
                    dbHelper.close();
                }
            }
        }
    }
}
