package com.dordelin.DataBase.Implementation;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;

import com.dordelin.DataBase.DBHelper;
import com.dordelin.DataBase.Service;
import com.dordelin.constants.ConstantsInterface;
import com.dordelin.model.User;

import java.util.ArrayList;

/**
 * Reads and writes the contacts table through the shared DBHelper; each public method fetches the
 * helper again instead of keeping one open.
 */
public class ContactDaoImpl implements Service.IContacts {
    private DBHelper dbHelper;

    @Override
    public void insertItems(Context context, ArrayList<User> users) {

        dbHelper = DBHelper.getInstance(context);

        if (dbHelper == null) return;

        // Writes are serialised on DBHelper.lock, the same monitor the fetch methods use, so a
        // fetch never runs while rows are being written.
        synchronized (DBHelper.lock) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            if (database == null) return;
            try {
                // Each user is written with INSERT OR REPLACE, so a row that clashes with a unique
                // key replaces the stored one instead of failing the whole batch.
                for (User user : users) {

                    // String.valueOf turns a null field into the text "null", so null values are
                    // stored as that four-letter string and never as SQL NULL.
                    database.execSQL("INSERT  OR REPLACE INTO " + ConstantsInterface.ContactList.DB_CONTACTS + " ( "
                                    + ConstantsInterface.ContactList.NAME + ","
                                    + ConstantsInterface.ContactList.CONACT_NUMBER + ","
                                    + ConstantsInterface.ContactList.PAN_NUMBER + ","
                                    + ConstantsInterface.ContactList.IMG_URL + ") VALUES (?,?,?,?)",
                            new Object[]{String.valueOf(getContactName(context, user.getMobileNumber())),
                                    String.valueOf(user.getMobileNumber()), String.valueOf(user.getPan()),
                                    String.valueOf(user.getProfilePic())}
                    );
                }

            } catch (Exception e) {
            } finally {
                // Closing here ends the connection even after an exception; any failure inside the
                // loop is swallowed and rows written before it stay stored. Readers here take the
                // database under the same lock, so none is using it when it closes.
                if (database != null) {
                    database.close();
                    dbHelper.close();
                }
            }
        }
    }

    /**
     * To fetch the stored contacts ordered by name
     *
     * @param context
     * @return - ArrayList of contacts
     */

    @Override
    public ArrayList<User> fetchItems(Context context) {

        dbHelper = DBHelper.getInstance(context);

        ArrayList<User> items = new ArrayList<>();

        if (dbHelper == null) return null;

        synchronized (DBHelper.lock) {
            // Taken under the lock, so an insert that closes the shared database when it ends has
            // not closed this one.
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = null;
            try {
                // COLLATE NOCASE sorts names without regard to letter case, so "alice" and "Alice"
                // sit together.
                String query = " ORDER BY " + ConstantsInterface.ContactList.NAME + " COLLATE NOCASE ASC";
                try {
                    cursor = db.rawQuery("SELECT * FROM " + ConstantsInterface.ContactList.DB_CONTACTS + query, new String[]{});
                    // On an empty table the result is an empty list, not null; null comes back
                    // only when the helper is missing.
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            items.add(cursorToItems(cursor));
                        }
                    }
                } catch (SQLiteException s) {
                    s.printStackTrace();
                } finally {
                    // If rawQuery threw, cursor is still null here and close throws a
                    // NullPointerException, which the outer catch swallows.
                    cursor.close();
                }
            } catch (Exception e) {
            } finally {
                if (db == null) return null;
            }
            return items;
        }
    }

    /**
     * @param - Cursor object
     * @return - contact object
     */
    private User cursorToItems(Cursor cursor) {
        User item = new User();

        // getColumnIndex returns -1 for an absent column, so every mapped column must exist in the
        // table.
        item.setUserID(cursor.getString(cursor.getColumnIndex(ConstantsInterface.ContactList.ID)));
        item.setUserName(cursor.getString(cursor.getColumnIndex(ConstantsInterface.ContactList.NAME)));
        item.setMobileNumber(cursor.getString(cursor.getColumnIndex(ConstantsInterface.ContactList.CONACT_NUMBER)));
        item.setPan(cursor.getString(cursor.getColumnIndex(ConstantsInterface.ContactList.PAN_NUMBER)));
        item.setProfilePic(cursor.getString(cursor.getColumnIndex(ConstantsInterface.ContactList.IMG_URL)));
        return item;
    }

    @Override
    public void upDateData(Context context, ArrayList<User> users) {
    }

    /**
     * To clear all data related to this table
     */

    @Override
    public void deleteRecords(Context context) {
        dbHelper = DBHelper.getInstance(context);

        if (dbHelper == null) return;

        // Under the same lock as the insert, which closes the shared database when it ends.
        synchronized (DBHelper.lock) {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.delete(ConstantsInterface.ContactList.DB_CONTACTS, null, null);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Looks up the device address book and returns the display name for a number, or an empty
     * string when no contact matches.
     */
    public String getContactName(final Context context, final String phoneNumber) {

        final Uri PHONES_CONTENT_FILTER_URL_FRO_API_5_AND_LATE = Uri.parse("content://com.android.contacts/phone_lookup");

        final String DISPLAY_NAME_FOR_API_5_AND_LATE = "display_name";

        final Uri PHONES_CONTENT_FILTER_URL_FRO_API_BLOW_5 = Uri.parse("content://contacts/phones/filter");

        final String DISPLAY_NAME_FOR_API_BLOW_5 = "name";

        Uri phoneContentFilterUrl;
        String displayNameField;
        // Android 2.0 is API level 5; older releases only offer the legacy contacts provider with
        // a different filter path and name column.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            phoneContentFilterUrl = PHONES_CONTENT_FILTER_URL_FRO_API_5_AND_LATE;
            displayNameField = DISPLAY_NAME_FOR_API_5_AND_LATE;
        } else {
            phoneContentFilterUrl = PHONES_CONTENT_FILTER_URL_FRO_API_BLOW_5;
            displayNameField = DISPLAY_NAME_FOR_API_BLOW_5;
        }

        // The number is URI-encoded so characters such as '+' or '#' survive as one path segment.
        Uri phoneContentFilterResultUri = Uri.withAppendedPath(phoneContentFilterUrl, Uri.encode(phoneNumber));

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(phoneContentFilterResultUri,
                new String[]{displayNameField},
                null,
                null,
                null);

        // The query may return a null cursor
        String contactName = "";
        // moveToFirst is false when nothing matched, leaving the empty name; only the first match
        // is used.
        if (cursor != null && cursor.moveToFirst()) {
            contactName = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }


        return contactName;
    }

}
