package com.dordelin.cma;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.adapter.FavouriteListAdapter;
import com.dordelin.DataBase.Service;
import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.model.Favourite;
import com.dordelin.netconnect.NetworkInformation;
import com.dordelin.values.AppUtils;

import java.util.ArrayList;

/**
 * Lists the user's favourites of every type, keeps them in the local cache the payment screens'
 * pickers read, and opens AddFavourite and EditFavourite or deletes an entry.
 */
public class FavouriteActivity extends AppCompatActivity {
    /**
     * Set in every onCreate, so getInstance returns the latest screen, or null before the first.
     */
    private static FavouriteActivity mFavouriteActivity;
    /** The favourite types, as AddFavourite and EditFavourite send them. */
    private static final String[] TYPES = {"phone", "meter", "card", "merchant"};

    private Toolbar mToolbar;
    private ListView mFavouriteList;
    private TextView mNoItemLabel;
    private Button mAddButton;
    private LinearLayout mProgressLayout;
    private Context mContext;
    private String mCurrentLang;
    private AlertDialog mAlertDialog;
    private AlertDialog.Builder mAlertDialogBuilder;
    private ArrayList<Favourite> mFavourites = new ArrayList<Favourite>();
    /**
     * Holds the last reply of whichever task ran, list or delete. serviceSuccess and the dialog's
     * OK button both read it.
     */
    private Favourite mResponseDetails;
    private Boolean mIsForeGround = true;
    /**
     * While true, back() shows a warning instead of closing.
     */
    private Boolean mTransactionStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFavouriteActivity = this;
        Log.d("CURRENT_ACTIVITY: ", getClass().getSimpleName());
        setContentView(R.layout.activity_favourite);
        // Called before the first onResume, which reads the visibility flag before setting it
        // again.
        AppVisibilityStatus.activityResumed();
        mContext = FavouriteActivity.this;
        mCurrentLang = new AppUtils(mContext).getLanguage();

        mToolbar = (Toolbar) findViewById(R.id.toolbarInclude);
        mFavouriteList = (ListView) findViewById(R.id.fav_list);
        mNoItemLabel = (TextView) findViewById(R.id.no_items);
        mAddButton = (Button) findViewById(R.id.add_fav);
        mProgressLayout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        setSupportActionBar(mToolbar);

        Typeface typeface = new FontSettings().setFonts(mContext, "Light");
        mNoItemLabel.setTypeface(typeface);
        mAddButton.setTypeface(typeface);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult does not check the request code; only result 10 with status
                // true reloads.
                startActivityForResult(new Intent(mContext, AddFavourite.class), 10);
                overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
            }
        });
        loadFavourites();
    }

    public static FavouriteActivity getInstance() {
        return mFavouriteActivity;
    }

    @Override
    public void onResume() {
        super.onResume();
        handleActionbar();
        mIsForeGround = AppVisibilityStatus.isActivityVisible();
        if (!mIsForeGround) {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            new AppBackGroundSessionHandler().verifyUser(FavouriteActivity.this, getResources().getString(R.string.class_label_fav_list));
        }
        AppVisibilityStatus.activityResumed();
    }

    private void handleActionbar() {
        Drawable upArrow = getResources().getDrawable(R.drawable.white_back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
        getSupportActionBar().setTitle(getResources().getString(R.string.class_label_fav_list));
    }

    private void loadFavourites() {
        mProgressLayout.setVisibility(View.VISIBLE);
        // Set again on each load, including the reload after a delete; serviceSuccess clears it
        // first on every path.
        mTransactionStarted = true;
        new FavouriteList().execute();
    }

    /**
     * Called by FavouriteListAdapter's delete button.
     */
    public void deleteItem(Context context, int id) {
        mProgressLayout.setVisibility(View.VISIBLE);
        mTransactionStarted = true;
        new DeleteFavourite(id).execute();
    }

    /**
     * Called by FavouriteListAdapter's edit button; EditFavourite answers with result 10.
     */
    public void editItem(Context context, Favourite favourite) {
        Intent intent = new Intent(context, EditFavourite.class);
        intent.putExtra("details", favourite);
        startActivityForResult(intent, 10);
        overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling, or any other result, leaves the list as it is.
        if (resultCode == 10 && data != null && data.getBooleanExtra("status", false)) {
            loadFavourites();
        }
    }

    private void showFavourites() {
        mProgressLayout.setVisibility(View.GONE);
        if (mFavourites.size() > 0) {
            // A new adapter is built each time the list is shown.
            mFavouriteList.setAdapter(new FavouriteListAdapter(mContext, mFavourites));
            mFavouriteList.setVisibility(View.VISIBLE);
            mNoItemLabel.setVisibility(View.GONE);
        } else {
            mFavouriteList.setVisibility(View.GONE);
            mNoItemLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            back();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        if (mTransactionStarted) {
            Toast.makeText(mContext, getResources().getString(R.string.Warnning_msg), Toast.LENGTH_SHORT).show();
        } else {
            finish();
            if (mCurrentLang.equals("en")) {
                overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
            } else {
                overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
            }
        }
    }

    /**
     * Shows the outcome of a list or delete request; after a delete the list is loaded again.
     */
    private void serviceSuccess(boolean deleted) {
        mTransactionStarted = false;
        // Network is checked when the reply is shown, so going offline after it arrives shows the
        // no-network message.
        if (!NetworkInformation.isNetworkAvailable(mContext)) {
            mProgressLayout.setVisibility(View.GONE);
            showUIMessage(getResources().getString(R.string.no_network_label));
        } else if (mResponseDetails == null) {
            mProgressLayout.setVisibility(View.GONE);
            showUIMessage(getResources().getString(R.string.server_error_message));
        } else if (mResponseDetails.mStatusCode == 401) {
            mProgressLayout.setVisibility(View.GONE);
            showUIMessage(getResources().getString(R.string.session_error));
        } else if (deleted) {
            mProgressLayout.setVisibility(View.GONE);
            showUIMessage(mResponseDetails.mResponseMsg);
            // Only 200 or 202 reloads the list; any other delete status shows the server's message
            // alone.
            if (mResponseDetails.mStatusCode == 200 || mResponseDetails.mStatusCode == 202) {
                loadFavourites();
            }
        } else if (mResponseDetails.mStatusCode == 200) {
            // Reached only when the last status read was 200. The cache is emptied and refilled so
            // it holds just this list.
            Service.IFavourite.deleteRecords(mContext);
            Service.IFavourite.insertItems(mContext, mFavourites);
            showFavourites();
        } else {
            mProgressLayout.setVisibility(View.GONE);
            showUIMessage(getResources().getString(R.string.server_error_message));
        }
    }

    private void showUIMessage(String message) {
        try {
            mAlertDialogBuilder = new AlertDialog.Builder(FavouriteActivity.this);
            LayoutInflater layoutInflater = getLayoutInflater();
            View dialogView = layoutInflater.inflate(R.layout.currency_code_popup, null);
            TextView logoutMessage = (TextView) dialogView.findViewById(R.id.logout_message);
            logoutMessage.setText(message);
            mAlertDialogBuilder.setView(dialogView).setPositiveButton(getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Checked at click time, so it reads whatever reply is current then.
                    if (mResponseDetails != null && mResponseDetails.mStatusCode == 401) {
                        clearSession();
                    }
                }
            });
            mAlertDialog = mAlertDialogBuilder.create();
            mAlertDialog.show();
            // Not cancellable, so a 401 message can only be closed by OK, which ends the session.
            mAlertDialog.setCancelable(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Blanks the stored PIN, name, card, expiry and token, closes Home and opens login.
     * Home.getInstance() must not be null here.
     */
    private void clearSession() {
        AppUtils mApputils = new AppUtils(mContext);
        mApputils.setUserPin("");
        mApputils.setUserName("");
        mApputils.setUserPan("");
        mApputils.setUserExpiryDate("");
        mApputils.setUserToken("");
        Home.getInstance().finish();
        startActivity(new Intent(mContext, LoginActivity.class));
        if (mCurrentLang.equals("en")) {
            overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
        } else {
            overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
        }
        finish();
    }

    /**
     * Fetches the favourites type by type. The first element of each reply carries the status;
     * a placeholder with no type stands for none of that type.
     */
    private class FavouriteList extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            ArrayList<Favourite> favourites = new ArrayList<Favourite>();
            // Stays null when offline or when the first request throws, which leads to the server
            // error.
            mResponseDetails = null;
            try {
                if (NetworkInformation.isNetworkAvailable(mContext)) {
                    for (String type : TYPES) {
                        ArrayList<Favourite> list = new Favourite().getFavouriteList(mContext, type);
                        // An empty reply makes get(0) throw; the exception is caught below.
                        mResponseDetails = list.get(0);
                        if (mResponseDetails.mStatusCode != 200) {
                            // Later types are not fetched. The status read here decides the
                            // message, and the partial list is not shown.
                            break;
                        }
                        for (Favourite favourite : list) {
                            // The status element is kept as well when it has a type.
                            if (favourite.mType != null) {
                                favourites.add(favourite);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Assigned even after a failure; onPostExecute reads it on the main thread.
            mFavourites = favourites;
            return null;
        }

        @Override
        protected void onPostExecute(String[] response) {
            serviceSuccess(false);
            super.onPostExecute(response);
        }
    }

    private class DeleteFavourite extends AsyncTask<Void, Void, String[]> {
        private int mId;

        private DeleteFavourite(int id) {
            mId = id;
        }

        @Override
        protected String[] doInBackground(Void... params) {
            // Stays null when offline or when the request throws, which leads to the server error.
            mResponseDetails = null;
            try {
                if (NetworkInformation.isNetworkAvailable(mContext)) {
                    mResponseDetails = new Favourite().deleteFavourite(mContext, mId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] response) {
            serviceSuccess(true);
            super.onPostExecute(response);
        }
    }
}
