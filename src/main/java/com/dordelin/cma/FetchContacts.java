package com.dordelin.cma;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.adapter.ContactListAdapter;
import com.dordelin.DataBase.Implementation.ContactDaoImpl;
import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.model.ContactList;
import com.dordelin.model.User;
import com.dordelin.netconnect.NetworkInformation;
import com.dordelin.values.AppUtils;

import java.util.ArrayList;

/**
 * Lists Sahlh users built from phone contacts, loading the local cache first and syncing with the
 * server when the cache is empty or on request.
 */
public class FetchContacts extends AppCompatActivity {

    /**
     * Set in onCreate and returned by getInstance; holds the most recently created instance, so it
     * can point at a finished activity.
     */
    private static FetchContacts mFetchContacts;
    private ListView mContactsList;
    private ArrayList<User> mContacts = new ArrayList<User>();
    private ArrayList<User> mSahlhUsers = new ArrayList<User>();
    /**
     * Filtered view of mSahlhUsers for the search box; rebuilt on every keystroke and handed to
     * the adapter directly.
     */
    private ArrayList<User> tempArrayList = new ArrayList<User>();
    private ContactListAdapter mAdapter;
    private SynchContactTask mSynchContactTask;
    private ContactsThread mContactsThread;
    private Context mContext;
    private Toolbar mToolbar;
    private LinearLayout mProgressLayout;
    private String mCurrentLang;
    private EditText mSearchEidt;
    private String mSearchText;
    private TextView mNoItemLabel;
    private AlertDialog mAlertDialog;
    private AlertDialog.Builder mAlertDialogBuilder;
    private Boolean mIsForeGround=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CURRENT_ACTIVITY: ", getClass().getSimpleName());
        setContentView(R.layout.activity_fetch_contacts);
        // Marks the activity visible before the first onResume reads the flag, so a fresh start
        // does not trigger the background session check.
        AppVisibilityStatus.activityResumed();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mContext = this;
        mFetchContacts = this;

        mCurrentLang = new AppUtils(this).getLanguage();

        mContactsList = (ListView) findViewById(R.id.contacts_list);

        mToolbar = (Toolbar) findViewById(R.id.toolbarInclude);
        setSupportActionBar(mToolbar);

        mProgressLayout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        mSearchEidt = (EditText) findViewById(R.id.search_edit);
        mNoItemLabel = (TextView) findViewById(R.id.no_items);

        mContactsThread = new ContactsThread();
        mSynchContactTask = new SynchContactTask();
        mSearchEidt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // An empty query matches every user because every string contains "", so clearing
                // the search shows the full list again.
                try {
                    mSearchText = cs.toString().trim();
                    tempArrayList.clear();
                    // Matching is a case-insensitive substring test on mUserName; "ali" matches
                    // "Khalid".
                    for (int i = 0; i < mSahlhUsers.size(); i++) {
                        if (mSahlhUsers.get(i).mUserName.toLowerCase().contains(mSearchText.toLowerCase())) {
                            tempArrayList.add(mSahlhUsers.get(i));
                        }
                    }

                    if (tempArrayList.size() > 0) {
                        mContactsList.setVisibility(View.VISIBLE);
                        mAdapter = new ContactListAdapter(mContext, tempArrayList);
                        mContactsList.setAdapter(mAdapter);
                        mNoItemLabel.setVisibility(View.GONE);
                    } else {
                        mNoItemLabel.setVisibility(View.VISIBLE);
                        mContactsList.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Loading starts from the answer to this request (onRequestPermissionsResult, code 1);
        // the platform answers at once when both are already granted.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 1);
    }

    public static FetchContacts getInstance(){
        return mFetchContacts;
    }
    /**
     * Besides setting the font, this loads users from the local database and falls back to reading
     * phone contacts when the cache is empty.
     */
    private void fontSettings(){
        FontSettings fonts   	 =		new FontSettings();
        Typeface typeface	 =		fonts.setFonts(this, "Light");
        mSearchEidt.setTypeface(typeface);

        mSahlhUsers = new ContactDaoImpl().fetchItems(mContext);
        if(mSahlhUsers.size()>0){
            mAdapter = new ContactListAdapter(mContext, mSahlhUsers);
            mContactsList.setAdapter(mAdapter);
            mProgressLayout.setVisibility(View.GONE);
        }
        else{
            // A Thread can be started only once; starting a used one throws
            // IllegalThreadStateException, so a finished thread is replaced first.
            if(mContactsThread.getState() == Thread.State.NEW){
                mContactsThread.start();
            }
            else{
                mContactsThread = new ContactsThread();
                mContactsThread.start();
            }
        }
    }

    /**
     * Reads the phone contacts off the main thread and reports the outcome to cHandler with
     * SUCCESS or FALIURE.
     */
    public class ContactsThread extends Thread{
        public static final int SUCCESS 	= 0;
        public static final int FALIURE 	= 1;

        @Override
        public void run() {
            try {
                mContacts = new ContactList().getAllContactsList(mContext);
                // A null or empty contact list counts as failure, so the server sync runs only
                // when there are contacts to send.
                if(mContacts != null && mContacts.size() > 0)  {
                    cHandler.sendEmptyMessage(SUCCESS);
                }
                else {
                    cHandler.sendEmptyMessage(FALIURE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles ContactsThread results on the thread that created this activity, where views may be
     * touched.
     */
    private Handler cHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ContactsThread.SUCCESS:
                    if (tempArrayList != null) {
                        tempArrayList.clear();
                        // The search may have handed this list to the adapter.
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    // An AsyncTask executes once; a finished task is replaced before executing
                    // again. A task still running will show its own result, so it is left to end.
                    if (mSynchContactTask.getStatus() == AsyncTask.Status.FINISHED){
                        mSynchContactTask = new SynchContactTask();
                    }
                    if (mSynchContactTask.getStatus() == AsyncTask.Status.PENDING) {
                        mSynchContactTask.execute();
                    }
                    break;

                case ContactsThread.FALIURE:
                    mProgressLayout.setVisibility(View.GONE);
                    showUIMessage(mContext.getResources().getString(R.string.no_local_contacts));
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        handleActionbar();
        // The flag is read before activityResumed sets it again, so false here means the app came
        // back from the background and the user must be verified.
        mIsForeGround	= AppVisibilityStatus.isActivityVisible();
        if (!mIsForeGround) {
            // The dialog is dismissed first so it does not stay on screen behind the verification
            // flow.
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            new AppBackGroundSessionHandler().verifyUser(this, getResources().getString(R.string.class_label_contactfetch));
        }
        AppVisibilityStatus.activityResumed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean canReadContacts=false,canWriteContacts=false;
        switch (requestCode) {
            // Request code 1 (onCreate) carries READ_CONTACTS in grantResults[0] and
            // WRITE_CONTACTS in grantResults[1].
            case 1:
                canReadContacts = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                canWriteContacts = grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                // Either granted permission is enough to offer loading; the negative button closes
                // the activity.
                if (canReadContacts || canWriteContacts) {
                    AlertDialog alert = new AlertDialog.Builder(this).create();
                    alert.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
                    alert.setTitle("\"Sahlh Go\" Would Like to Access Your Contacts");
                    alert.setMessage(getString(R.string.contact_warning));

                    alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog, which) -> {
                        mProgressLayout.setVisibility(View.VISIBLE);
                        fontSettings();
                        dialog.dismiss();
                    });

                    alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Don't Allow", (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    });

                    alert.show();
                }
                break;
        }
    }

    private void handleActionbar() {
        Drawable drawable=getResources().getDrawable(R.drawable.white_back_icon);
        drawable.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_white));

        String mTitle = getResources().getString(R.string.sahlh_go_users_label);

        getSupportActionBar().setTitle(mTitle);
    }

    private void showUIMessage(String message){
        try{
            mAlertDialogBuilder = new AlertDialog.Builder(this);
            // Inflates a custom layout so the message uses the popup's own text view instead of
            // the builder's default message.
            View v = ((Activity) mContext).getLayoutInflater().inflate(R.layout.currency_code_popup, null);
            final TextView messageText = (TextView) v.findViewById(R.id.logout_message);
            messageText.setText(message);

            mAlertDialogBuilder.setView(v).setPositiveButton(mContext.getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Only a 401 in the first synced entry clears the session; an empty or
                        // null list throws and the activity closes instead.
                        if (mSahlhUsers.get(0).mStatusCode == 401)
                            clearSession();
                    } catch (Exception e) {
                        finish();
                        e.printStackTrace();
                    }
                }
            });
            mAlertDialog = mAlertDialogBuilder.create();
            mAlertDialog.show();
            mAlertDialog.setView(v, 0, 0, 0, 0);
        }catch(Exception e){}
    }

    /**
     * Logs out: clears the stored PIN, name, PAN, expiry and token, closes Home, and opens
     * LoginActivity with a language-dependent slide.
     */
    private void clearSession(){
        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.logout_msg), true);
            }
        });
        AppUtils appUtils           =       new AppUtils(mContext);
        appUtils.setUserPin("");
        appUtils.setUserName("");
        appUtils.setUserPan("");
        appUtils.setUserExpiryDate("");
        appUtils.setUserToken("");
        Home.getInstance().finish();

        Intent loginActivity = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(loginActivity);
        // English slides in from the left, other languages from the right.
        if (mCurrentLang.equals("en"))
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
        else
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
        ((Activity)mContext).finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sahlh_users, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Manual sync always reads contacts on a new thread, even if a list is already shown.
            case R.id.synch:
                hideSoftKeyboard();
                mProgressLayout.setVisibility(View.VISIBLE);
                mContactsThread = new ContactsThread();
                mContactsThread.start();
                return true;
            case android.R.id.home:
                back();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void hideSoftKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }catch(Exception e){}
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                // Returning false after back() still finishes the activity because back() calls
                // finish itself.
                return false;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    private void back(){
        finish();
        if (mCurrentLang.equals("en"))
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
        else
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
    }

    /**
     * Sends the phone contacts to the server and, on status 200, replaces the local contact table
     * with the response.
     */
    private class SynchContactTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Without a network mSahlhUsers keeps its previous value; onPostExecute checks the
            // network again to choose the message.
            if(NetworkInformation.isNetworkAvailable(mContext)) {
                mSahlhUsers = new ContactList().synchPhoneContact(mContext, mContacts);
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(NetworkInformation.isNetworkAvailable(mContext)) {
                mProgressLayout.setVisibility(View.GONE);
                // An empty list (no users in the reply, or an unreadable reply) keeps the list shown.
                if (mSahlhUsers == null || mSahlhUsers.isEmpty()) {
                    return;
                }

                // The first entry carries the status for the whole response.
                if (mSahlhUsers.get(0).mStatusCode == 200) {
                    // Delete-then-insert replaces the whole cache, and re-reading it makes the
                    // adapter show what was stored.
                    new ContactDaoImpl().deleteRecords(mContext);
                    new ContactDaoImpl().insertItems(mContext, mSahlhUsers);
                    mSahlhUsers = new ContactDaoImpl().fetchItems(mContext);
                    mAdapter = new ContactListAdapter(mContext, mSahlhUsers);
                    mContactsList.setAdapter(mAdapter);
                }
                else if (mSahlhUsers.get(0).mStatusCode == 401) {
                    showUIMessage(mContext.getResources().getString(R.string.session_error));
                } else {
                    showUIMessage(mSahlhUsers.get(0).mResponseMsg);
                }
            }
            else{
                mProgressLayout.setVisibility(View.GONE);
                showUIMessage(mContext.getResources().getString(R.string.no_network_label));
            }
            super.onPostExecute(result);
        }
    }

}
