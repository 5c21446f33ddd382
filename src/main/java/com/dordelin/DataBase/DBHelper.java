package com.dordelin.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dordelin.constants.ConstantsInterface;

public class DBHelper extends SQLiteOpenHelper { // NO_UCD

    /**
     * Raising this runs onUpgrade on existing installs, and each new version needs a case there.
     */
    private static final int DB_VERSION_NO = 3;
    public static final String DATABASE_NAME = "cma.db";
    public static final Object lock = new Object();
    private static DBHelper mInstance = null;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION_NO);
    }

    /**
     * One helper is shared per process, so every caller uses the same database. The first caller's
     * context is the one kept.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBHelper(context);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(ConstantsInterface.HomeGridItems.DATABASE_GRID_CREATE);
        database.execSQL(ConstantsInterface.ContactList.DATABASE_CONTACT_CREATE);
        database.execSQL(ConstantsInterface.PanCardList.DATABASE_PANCARD_CREATE);
        database.execSQL(ConstantsInterface.FavouriteList.DATABASE_FAVOURITE_CREATE);
    }

    // Method call to update the database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The cases fall through deliberately. Starting from version 1, the tables are created and
        // then the version 2 step runs, so every step from oldVersion up to the current version is
        // applied in order.
        switch (oldVersion) {
            case 1:
                db.execSQL(ConstantsInterface.PanCardList.DATABASE_PANCARD_CREATE);
                db.execSQL(ConstantsInterface.FavouriteList.DATABASE_FAVOURITE_CREATE);
            case 2:
                // Sets the stored Arabic title of the item with this id, here 7000.
                Service.iDashBoard
                        .onUpdate(db,
                                "\u0625\u0631\u0633\u0627\u0644 \u062d\u0648\u0627\u0644\u0629",
                                7000);
                Service.iDashBoard
                        .onUpdate(db,
                                "\u0643\u0634\u0641 \u0627\u0644\u0645\u0639\u0627\u0645\u0644\u0627\u062a",
                                6000);
                Service.iDashBoard
                        .onUpdate(db,
                                "\u0634\u0631\u0643\u0627\u062a \u0648 \u0645\u0624\u0633\u0633\u0627\u062a",
                                8000);
                Service.iDashBoard
                        .onUpdate(db,
                                "\u0627\u0644\u0631\u0635\u064a\u062f \u0627\u0644\u0645\u062a\u0627\u062d",
                                9000);

            // This is the current version, so there is nothing left to apply.
            case 3:

                break;
            default:
                // Reached for version 0 or for any version this code does not know.
                throw new IllegalStateException("onUpgrade() with unknown oldVersion" + oldVersion);
        }

    }
}
