package com.dordelin.constants;

/**
 * Table and column names of the local database, with the statements that create each table.
 * The favourite and card tables share their column names, so rows of either read alike.
 */
public interface ConstantsInterface {

    interface HomeGridItems {
        String DB_GRID = "home_grid";
        String ID = "item_id";
        String ORDER = "item_order";
        String ICON_NAME = "icon_name";
        String NAME_EN = "name_en";
        String NAME_AR = "name_ar";

        /**
         * An INTEGER PRIMARY KEY id is the table's rowid. Icon names are stored as INTEGER.
         */
        String DATABASE_GRID_CREATE = "CREATE TABLE IF NOT EXISTS " + DB_GRID + " ("
                + ID + " INTEGER PRIMARY KEY, " + ORDER + " INTEGER, " + ICON_NAME + " INTEGER, "
                + NAME_EN + " TEXT, " + NAME_AR + " TEXT)";
    }

    interface ContactList {
        String DB_CONTACTS = "contacts";
        String ID = "_id";
        String NAME = "name";
        String CONACT_NUMBER = "contact_number";
        String PAN_NUMBER = "pan_number";
        String IMG_URL = "img_url";

        /**
         * The same contact number cannot be stored twice. A second insert breaks the UNIQUE
         * constraint.
         */
        String DATABASE_CONTACT_CREATE = "CREATE TABLE IF NOT EXISTS " + DB_CONTACTS + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + NAME + " TEXT, "
                + CONACT_NUMBER + " TEXT UNIQUE, " + PAN_NUMBER + " TEXT, " + IMG_URL + " TEXT)";
    }

    interface PanCardList {
        String DB_PANCARD = "pan_cards";
        String NAME = "name";
        String DATA = "data";
        String DATA_TYPE = "data_type";
        String EXP_DATE = "exp_date";

        /**
         * Card data is unique across all types, so one value cannot be kept under two data types.
         * The table has no declared key beyond rowid.
         */
        String DATABASE_PANCARD_CREATE = "CREATE TABLE IF NOT EXISTS " + DB_PANCARD + " ("
                + NAME + " TEXT, " + DATA + " TEXT UNIQUE, " + DATA_TYPE + " TEXT, " + EXP_DATE + " TEXT)";
    }

    interface FavouriteList {
        String DB_FAVOURITE = "favourites";
        /**
         * Favourite columns reuse the card table's names, so renaming one renames both.
         */
        String NAME = PanCardList.NAME;
        String DATA = PanCardList.DATA;
        String DATA_TYPE = PanCardList.DATA_TYPE;

        /**
         * Uniqueness is on the (data, data_type) pair. One number may be a favourite under two
         * types, but not twice under one. IF NOT EXISTS leaves existing tables as they are, so a
         * changed schema never reaches them.
         */
        String DATABASE_FAVOURITE_CREATE = "CREATE TABLE IF NOT EXISTS " + DB_FAVOURITE + " ("
                + NAME + " TEXT, " + DATA + " TEXT, " + DATA_TYPE + " TEXT, UNIQUE("
                + DATA + ", " + DATA_TYPE + "))";
    }
}
