package com.dordelin.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dordelin.DataBase.Implementation.ContactDaoImpl;
import com.dordelin.DataBase.Implementation.DashBoard;
import com.dordelin.DataBase.Implementation.FavouriteImpl;
import com.dordelin.DataBase.Implementation.PanCardDaoImpl;
import com.dordelin.model.Favourite;
import com.dordelin.model.GridItem;
import com.dordelin.model.PanDetails;
import com.dordelin.model.User;

import java.util.ArrayList;

/**
 * A static registry of DAO implementations, built once at class load and shared by all callers.
 */
public class Service {

    /**
     * DBHelper.onUpgrade calls this directly, so it is created at class load, before any upgrade
     * can run.
     */
    public static IDashBoard iDashBoard = new DashBoard();
    /**
     * Each field has the same name as its interface type and is assigned in the static block that
     * follows it.
     */
    public static IContacts IContacts = null;

    static {
        IContacts = new ContactDaoImpl();
    }

    public static IFavourite IFavourite = null;

    static {
        IFavourite = new FavouriteImpl();
    }

    public static IPanCard IPanCard = null;

    static {
        IPanCard = new PanCardDaoImpl();
    }

    public interface IDashBoard {
        public void insertItems(Context context, ArrayList<GridItem> mArgItems);

        /**
         * Takes the open database rather than a Context so it can run inside onUpgrade without
         * opening the database again.
         */
        public void onUpdate(SQLiteDatabase database, String title, int itemId);

        public ArrayList<GridItem> fetchItems(Context context);

        public void deleteRecords(Context context);
    }

    public interface IContacts {
        public void insertItems(Context context, ArrayList<User> mArgItems);

        public void upDateData(Context context, ArrayList<User> user);

        public ArrayList<User> fetchItems(Context context);

        public void deleteRecords(Context context);
    }

    public interface IFavourite {

        public void insertItems(Context context, ArrayList<Favourite> mArgItems);

        /**
         * Favourites are fetched per user ID.
         */
        public ArrayList<Favourite> fetchItems(Context context, String mUserId);

        public void deleteRecords(Context context);
    }


    public interface IPanCard {

        public void insertItems(Context context, PanDetails[] mArgItems);

        public ArrayList<PanDetails> fetchItems(Context context);

        public void deleteRecords(Context context);
    }

}
