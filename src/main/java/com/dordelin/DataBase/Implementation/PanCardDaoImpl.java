package com.dordelin.DataBase.Implementation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dordelin.DataBase.DBHelper;
import com.dordelin.DataBase.Service;
import com.dordelin.constants.ConstantsInterface;
import com.dordelin.model.PanDetails;

import java.util.ArrayList;

/**
 * Stores PAN card entries, including expiry date, in their own table.
 */
public class PanCardDaoImpl implements Service.IPanCard {

    private DBHelper dbHelper;

    /**
     * To insert pan details
     *
     * @param context
     * @param items
     */
    @Override
    public void insertItems(Context context, PanDetails[] items) {

        dbHelper = DBHelper.getInstance(context);

        if (dbHelper == null) return;

        SQLiteDatabase database = dbHelper.getWritableDatabase();

        if (database == null) return;

        synchronized (DBHelper.lock) {
            try {

                for (PanDetails panDetails : items) {

                    // INSERT OR REPLACE makes an entry that clashes with a unique key overwrite
                    // the stored one.
                    database.execSQL("INSERT  OR REPLACE INTO " + ConstantsInterface.PanCardList.DB_PANCARD + " ( "
                                    + ConstantsInterface.PanCardList.NAME + ","
                                    + ConstantsInterface.PanCardList.DATA + ","
                                    + ConstantsInterface.PanCardList.DATA_TYPE + ","
                                    + ConstantsInterface.PanCardList.EXP_DATE + ") VALUES (?,?,?,?)",
                            new Object[]{String.valueOf(panDetails.mPanName),
                                    String.valueOf(panDetails.mNumber),
                                    String.valueOf(panDetails.mPanType),
                                    String.valueOf(panDetails.mPanExpDate)}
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
    public ArrayList<PanDetails> fetchItems(Context context) {

        dbHelper = DBHelper.getInstance(context);

        ArrayList<PanDetails> items = new ArrayList<>();

        if (dbHelper == null) return null;

        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        synchronized (DBHelper.lock) {
            Cursor cursor = null;
            try {
                try {
                    // No ORDER BY is given, so rows come back in whatever order SQLite returns
                    // them.
                    cursor = db.rawQuery("SELECT * FROM " + ConstantsInterface.PanCardList.DB_PANCARD, new String[]{});
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            items.add(cursorToItems(cursor));
                        }
                    }
                } catch (SQLiteException s) {
                    s.printStackTrace();
                } finally {
                    // If rawQuery threw, cursor is still null and this close throws, which the
                    // outer catch swallows.
                    cursor.close();
                }
            } catch (Exception e) {
            } finally {
                if (db == null) return null;
            }
        }

        // The connection is closed once the lock is released; an empty table yields an empty list.
        db.close();
        dbHelper.close();
        return items;
    }

    /**
     * @param - Cursor object
     * @return - pan details object
     */
    private PanDetails cursorToItems(Cursor cursor) {
        PanDetails item = new PanDetails();

        item.setPanName(cursor.getString(cursor.getColumnIndex(ConstantsInterface.PanCardList.NAME)));
        item.setNumber(cursor.getString(cursor.getColumnIndex(ConstantsInterface.PanCardList.DATA)));
        item.setPanType(cursor.getString(cursor.getColumnIndex(ConstantsInterface.PanCardList.DATA_TYPE)));
        item.setPanExpDate(cursor.getString(cursor.getColumnIndex(ConstantsInterface.PanCardList.EXP_DATE)));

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
                db.delete(ConstantsInterface.PanCardList.DB_PANCARD, null, null);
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
