package com.dordelin.cma;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dordelin.algorithms.RSAEncrypt;
import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.customViews.CustomKeyboard;
import com.dordelin.fragment.PanListFragment;
import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.fragment.interfaceHelper.IOnFocusListenable;
import com.dordelin.model.BalanceDetails;
import com.dordelin.model.WorkingKey;
import com.dordelin.netconnect.NetworkInformation;
import com.dordelin.values.AppUtils;

import java.util.UUID;

public class AvailableBalanceActivity extends AppCompatActivity implements PanListFragment.OnFragmentInteractionListener {
    private Context mContext;
    private Button mSubmitButton;
    private EditText mIpinEdit;
    private String mPanNumber, mEncryptedPin, mExpDate;
    private BalanceInquiryTask mBalanceTask;
    private generateWorkingKeyAsynch mWorkingKeyTask;
    private Toolbar mToolbar;
    private EditText mPanEnter, mPanConfirm, mExpiryDateEnter;
    private CustomKeyboard mCustomKeyboard;
    private BalanceDetails mBalance;
    private String mFromClass = null;
    private WorkingKey mWorkingKeyObj;
    private AlertDialog.Builder mAlertDialogBuilder;
    private AlertDialog mAlertDialog;
    private String oldUUID;
    private LinearLayout mProgressLayout;
    private Boolean mIsForeGround = true, mTransactionStarted = false, mServicePaused = false;
    private PanListFragment mPanListFragment;
    private String mCurrentLang;
    private static AvailableBalanceActivity mAvailableBalanceActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CURRENT_ACTIVITY: ", getClass().getSimpleName());
        setContentView(R.layout.activity_available_balance);

        mContext = this;
        mCurrentLang = new AppUtils(AvailableBalanceActivity.this).getLanguage();
        mExpDate = new AppUtils(AvailableBalanceActivity.this).getUserExpiryDate();
        mBalance = new BalanceDetails();
        mToolbar = (Toolbar) findViewById(R.id.toolbarInclude);
        mIpinEdit = (EditText) findViewById(R.id.ipin_edit);
        mSubmitButton = (Button) findViewById(R.id.submit_button);
        mProgressLayout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        setSupportActionBar(mToolbar);

        mPanListFragment = PanListFragment.newInstance();
        // The fragment calls viewFields() to supply the PAN and expiry fields. Validation uses
        // those fields, so they are null until the fragment provides them.
        getFragmentManager().beginTransaction().replace(R.id.pan_field, mPanListFragment).commitAllowingStateLoss();

        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview, R.xml.keyboard);

        // The static reference keeps the latest created instance and is never cleared here.
        mAvailableBalanceActivity = this;
        mBalanceTask = new BalanceInquiryTask();
        mWorkingKeyTask = new generateWorkingKeyAsynch();
        mCustomKeyboard.registerEditText(R.id.ipin_edit, mContext, "AvailableBalanceActivity");

        /** Submit Event*/
        mIpinEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doUserFieldValidation();
                }
                // Returning false keeps the default handling of the editor action.
                return false;
            }
        });

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does not validate directly. It goes through the custom keyboard's
                // done action, which calls back doneClicked().
                mCustomKeyboard.CustomKeyboardDone();

            }
        });
        getBundleValue();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mPanListFragment instanceof IOnFocusListenable)
            mPanListFragment.onWindowFocusChanged(hasFocus);
        mCustomKeyboard.hideCustomKeyboard();
    }

    /**
     * returns the instance of the AvailableBalanceActivity
     *
     * @return the AvailableBalanceActivity instance.
     */
    public static AvailableBalanceActivity getInstance() {
        return mAvailableBalanceActivity;
    }

    private void getBundleValue() {
        // This throws if the intent has no extras. The screen must be started with a FROM_CLASS
        // string, which becomes the toolbar title.
        mFromClass = getIntent().getExtras().getString("FROM_CLASS");
        handleActionbar();
        fontSetting();
    }

    /**
     * Hide the soft keyboard after clicked the edit text.
     */
    private void hideSoftKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // This throws when nothing has focus. The exception is ignored on purpose, so the call
            // does nothing.
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    private void doUserFieldValidation() {
        hideSoftKeyboard();
        // The checks run in order and stop at the first failure. Empty fields come before the PAN
        // match check, so a mismatch is reported only when both PAN fields are filled.
        if (mPanEnter.getText().length() == 0) {
            showEditTextErrorMessage(mPanEnter);
        } else if (mPanConfirm.getText().length() == 0) {
            showEditTextErrorMessage(mPanConfirm);
        } else if (mExpiryDateEnter.getText().length() == 0) {
            showEditTextErrorMessage(mExpiryDateEnter);
        } else if (!mPanConfirm.getText().toString().equals(mPanEnter.getText().toString())) {
            // A mismatched confirmation is cleared, and focus moves to it for re-entry.
            useSameNumber(mPanConfirm);
        } else if (mIpinEdit.getText().length() == 0) {
            showEditTextErrorMessage(mIpinEdit);
        } else {
            // Only the entered PAN is trimmed. The match above compared the untrimmed strings.
            mPanNumber = mPanEnter.getText().toString().trim();
            cursorVisibleStatus(false);
            buttonSubmitAction();
        }
    }

    private void cursorVisibleStatus(Boolean status) {
        mPanEnter.setCursorVisible(status);
        mPanConfirm.setCursorVisible(status);
        mIpinEdit.setCursorVisible(status);
    }

    private void showEditTextErrorMessage(EditText mEditText) {
        mEditText.requestFocus();
        showUIMessage(getResources().getString(R.string.edit_error));
    }

    private void useSameNumber(EditText mEditText) {
        mEditText.requestFocus();
        mEditText.setText("");
        showUIMessage(getResources().getString(R.string.use_same_number_error));
    }

    private void fontSetting() {
        Typeface tf = new FontSettings().setFonts(this, "Light");
        mSubmitButton.setTypeface(tf);
        mIpinEdit.setTypeface(tf);
    }

    @Override
    public void onResume() {
        super.onResume();
        handleActionbar();
        hideSoftKeyboard();
        // Visibility is read before activityResumed() marks the app as visible. A false value
        // means the app came back from the background, so any open dialog is dismissed and the
        // user is verified again.
        mIsForeGround = AppVisibilityStatus.isActivityVisible();

        if (!mIsForeGround) {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            new AppBackGroundSessionHandler().verifyUser(this, getResources().getString(R.string.class_label_available_balance));
        }

        AppVisibilityStatus.activityResumed();
    }

    /**
     * Shows the result of a transaction that finished while the activity was paused.
     */
    public void activityResumed() {
        if (mServicePaused) {
            mServicePaused = false;
            serviceSuccess();
        }
    }

    private void handleActionbar() {
        Drawable drawable = getResources().getDrawable(R.drawable.white_back_icon);
        drawable.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
        getSupportActionBar().setTitle(mFromClass);
    }


    private void buttonSubmitAction() {
        // A second submit while the key or balance task still runs is ignored; executing a
        // running AsyncTask again would throw IllegalStateException.
        if (mWorkingKeyTask.getStatus() == AsyncTask.Status.RUNNING || mBalanceTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // This blocks back navigation until the result is handled or the key request fails.
        mTransactionStarted = true;
        mProgressLayout.setVisibility(View.VISIBLE);

        // An AsyncTask instance can run only once, so a finished working-key task is replaced
        // before executing again.
        if(mWorkingKeyTask.getStatus() == AsyncTask.Status.FINISHED){
            mWorkingKeyTask = new generateWorkingKeyAsynch();
        }
        mWorkingKeyTask.execute();

    }

    private void serviceSuccess() {
        if (NetworkInformation.isNetworkAvailable(mContext)) {
            mProgressLayout.setVisibility(View.GONE);
            // mBalance is cleared before each request and stays null when the request threw, so
            // the server error is shown and the fields are given back.
            if (mBalance == null) {
                mTransactionStarted = false;
                cursorVisibleStatus(true);
                showUIMessage(mContext.getResources().getString(R.string.server_error_message));
                return;
            }
            // Both 200 and 0 count as success. Any other code shows the server's message instead
            // of opening the details screen.
            if (mBalance.mResponseCode == 200 || mBalance.mResponseCode == 0) {
                Intent billDetailsIntent = new Intent(this, BilldetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("FROM_CLASS", mFromClass);
                bundle.putParcelable("BALANCE", mBalance);
                billDetailsIntent.putExtras(bundle);
                startActivity(billDetailsIntent);
                // The slide direction follows the language, reversed for right-to-left languages.
                if (mCurrentLang.equals("en")) {
                    ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
                } else {
                    ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
                }
            } else {
                cursorVisibleStatus(false);
                showUIMessage(mBalance.mResponseMessage);
            }
        } else {
            cursorVisibleStatus(false);
            mProgressLayout.setVisibility(View.GONE);
            showUIMessage(mContext.getResources().getString(R.string.no_network_label));
        }

        // The in-progress flag is cleared 100 ms after the result is handled, not at once. Until
        // then back() shows a warning instead of closing the screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mTransactionStarted = false;
            }
        }, 100);


    }

    /**
     * Shows the custom alert dialog; on a 401 response it redirects to the login page.
     * @param message the String value to be display as a message in the Dialog.
     */
    private void showUIMessage(String message) {
        try {
            mAlertDialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            View mAlertDialogView = inflater.inflate(R.layout.currency_code_popup, null);
            TextView content = (TextView) mAlertDialogView.findViewById(R.id.logout_message);
            content.setText(message);

            mAlertDialogBuilder.setView(mAlertDialogView)
                    .setPositiveButton((mContext.getResources().getString(R.string.ok_label)),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // This reads mBalance when OK is pressed, so a 401 from the
                                    // last balance response also logs out on dialogs raised for
                                    // other errors, such as the no-network message.
                                    if (mBalance != null && mBalance.mResponseCode == 401) {
                                        clearSession();
                                    }
                                }
                            });
            mAlertDialog = mAlertDialogBuilder.create();
            mAlertDialog.show();
            // The view is set again after show() with zero spacing, so the custom layout fills the
            // dialog.
            mAlertDialog.setView(mAlertDialogView, 0, 0, 0, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Clears the stored user data and redirects to the login page.
     */
    private void clearSession() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.logout_msg), true);
            }
        });

        AppUtils mUtils = new AppUtils(mContext);
        mUtils.setUserPin("");
        mUtils.setUserName("");
        mUtils.setUserPan("");
        mUtils.setUserExpiryDate("");
        mUtils.setUserToken("");
        // This finishes the Home instance as well, so the login screen is not stacked above it.
        Home.getInstance().finish();
        Intent loginIntent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(loginIntent);
        if (mCurrentLang.equals("en")) {
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
        } else {
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
        }

        ((Activity) mContext).finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            back();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            // Returning false after back() stops the system from finishing the activity itself.
            // back() decides whether to close.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);

        }
    }

    /**
     * Go to previous screen
     */
    private void back() {
        // Back first closes the custom keyboard, then refuses to leave while a transaction is
        // running.
        if (mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.hideCustomKeyboard();
        } else if (mTransactionStarted) {
            Toast.makeText(mContext, getResources().getString(R.string.Warnning_msg), Toast.LENGTH_SHORT).show();
        } else {
            this.finish();
            if (mCurrentLang.equals("en")) {
                ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
            } else {
                ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
            }
        }
    }

    /**
     * Custom keyboard done event listener
     *
     * @param mContext the Context  mContext.
     */
    public void doneClicked(Context mContext) {
        ((AvailableBalanceActivity) mContext).doUserFieldValidation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // A cancelled pick returns no result intent, so there is nothing to fill in.
                if (data != null && data.hasExtra("NUMBER")){
                    mPanNumber = data.getStringExtra("NUMBER");
                    mPanEnter.setText(mPanNumber);
                    mExpDate = data.getStringExtra("DATE");
                }
                break;
        }

    }

    @Override
    public void viewFields(EditText panEnterEdit, EditText panConfirmEdit, EditText cardExpEdit) {
        mPanEnter = panEnterEdit;
        mPanConfirm = panConfirmEdit;
        mExpiryDateEnter = cardExpEdit;

    }

    @Override
    public void setValuesToEditField(String panNumber, String date) {
        mPanNumber = panNumber;
        mExpDate = date;
        mPanEnter.setText(mPanNumber);
        mPanConfirm.setText(mPanNumber);
        // Both PAN fields get the same value so the match check passes for a selected card.
        mExpiryDateEnter.setText(new AppUtils(getApplicationContext()).getFormattedExpDate(mExpDate));
    }

    @Override
    public void setExpDate(String expDate) {
        this.mExpDate = expDate;
    }

    @Override
    public void hideKeyBoardView() {
        if (mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.hideCustomKeyboard();
        }
        hideSoftKeyboard();
    }

    /**
     * Background Async Task to get the Balance Inquiry
     */
    private class BalanceInquiryTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String[] doInBackground(Void... args) {
            try {
                // The previous result is cleared first, so a request that throws or is skipped
                // never shows an earlier balance as this one's.
                mBalance = null;
                if (NetworkInformation.isNetworkAvailable(mContext)) {
                    // The request runs only when a network is available. Otherwise serviceSuccess()
                    // reports no network because it checks again.
                    mBalance = new BalanceDetails(mContext, mPanNumber, mExpDate, mEncryptedPin, oldUUID);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing request in background to process UI thread
         */
        @Override
        protected void onPostExecute(String[] result) {
            // Visibility is read again at completion because the user may have left while the
            // request ran. When the app is hidden or the session popup is showing, the result is
            // kept and shown later by activityResumed().
            mIsForeGround = AppVisibilityStatus.isActivityVisible();
            if (mIsForeGround && (AppBackGroundSessionHandler.mSessionPopUp == null || !AppBackGroundSessionHandler.mSessionPopUp.isShowing())) {
                serviceSuccess();
            } else {
                // This flag is cleared and serviceSuccess() is called only from activityResumed().
                mServicePaused = true;
            }

            super.onPostExecute(result);
        }
    }

    private class generateWorkingKeyAsynch extends AsyncTask<Void, Void, String[]> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String[] doInBackground(Void... args) {
            try {
                // Any failure is only logged, so mWorkingKeyObj may still hold the previous key,
                // or null on the first attempt, when onPostExecute reads mStatusCode.
                mWorkingKeyObj = new WorkingKey(mContext, getResources().getString(R.string.app_application_id), mFromClass);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing request in background to process UI thread
         */
        @Override
        protected void onPostExecute(String[] result) {
            if (NetworkInformation.isNetworkAvailable(mContext)) {
                if (mWorkingKeyObj.mStatusCode == 0) {
                    // A fresh UUID is made for every attempt and passed both into the PIN block
                    // and to the balance request, so both use the same value.
                    oldUUID = UUID.randomUUID().toString();
                    RSAEncrypt mRSAEncryptObj = new RSAEncrypt();
                    // The PIN is read from the field at this moment, after the key arrives, not
                    // when the user submitted.
                    mEncryptedPin = mRSAEncryptObj.getIPINBlock(mIpinEdit.getText().toString(), mWorkingKeyObj.mWorkingKey, oldUUID);
                    // The balance task is replaced only when it has finished, for the same
                    // single-use reason as the working-key task.
                    if (mBalanceTask.getStatus() == AsyncTask.Status.FINISHED) {
                        mBalanceTask = new BalanceInquiryTask();
                    }
                    mBalanceTask.execute();
                } else {
                    mTransactionStarted = false;
                    mProgressLayout.setVisibility(View.GONE);
                    // On a server error the cursors become visible again so the user can edit and
                    // retry. The no-network path keeps them hidden.
                    cursorVisibleStatus(true);
                    showUIMessage(mContext.getResources().getString(R.string.server_error_message));

                }

            } else {
                mTransactionStarted = false;
                mProgressLayout.setVisibility(View.GONE);
                cursorVisibleStatus(false);
                showUIMessage(mContext.getResources().getString(R.string.no_network_label));
            }

            super.onPostExecute(result);
        }
    }

}
