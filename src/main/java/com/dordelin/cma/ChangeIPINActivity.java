package com.dordelin.cma;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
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
import com.dordelin.model.ChangeIPIN;
import com.dordelin.model.WorkingKey;
import com.dordelin.netconnect.NetworkInformation;
import com.dordelin.values.AppUtils;

import java.util.UUID;

/**
 * Changes a card's IPIN: card, current IPIN, new IPIN and its confirmation. Both IPINs go as
 * blocks under one working key and UUID; the server's message is shown, and OK on a success
 * closes the screen.
 */
public class ChangeIPINActivity extends AppCompatActivity implements PanListFragment.OnFragmentInteractionListener {

    private Toolbar mToolbar;
    private EditText mIpinEdit, mNewIpinEdit, mConfirmIpinEdit;
    private EditText mPanEnter, mPanConfirm, mExpiryDateEnter;
    private Button mSubmitButton;
    private String mOldPinBlock, mNewPinBlock, mPanNumber, mExpDate, mFromClass, mCurrentLang, oldUUID;
    private CustomKeyboard mCustomKeyboard;
    private AlertDialog mAlertDialog;
    private Context mContext;
    private WorkingKey mWorkingKeyObj;
    private ChangeIPIN mChangeObj;
    /**
     * mTransactionStarted is true from a passed validation until a result or failure is shown, and
     * while it is true back only shows a warning. mServicePaused marks a result that arrived while
     * the screen was hidden or the session popup was open.
     */
    private Boolean mIsForeGround = true, mTransactionStarted = false, mServicePaused = false;
    private generateWorkingKeyAsynch mWorkingKeyTask;
    private ChangeIPINTask mChangeTask;
    private LinearLayout mProgressLayout;
    private PanListFragment mPanListFragment;
    /**
     * Set in every onCreate, so getInstance returns the most recently created screen, or null
     * before the first one.
     */
    private static ChangeIPINActivity mChangeIPINActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CURRENT_ACTIVITY: ", getClass().getSimpleName());
        setContentView(R.layout.activity_change_ipin);
        // Marking the app visible here means the first onResume finds the flag set and does not
        // ask for verification on a fresh start.
        AppVisibilityStatus.activityResumed();
        mChangeIPINActivity = this;
        mContext = this;
        // Home starts this screen with no extras; its label names it to WorkingKey and the PIN popup.
        mFromClass = getResources().getString(R.string.class_label_change_ipin);
        mExpDate = new AppUtils(this).getUserExpiryDate();
        mCurrentLang = new AppUtils(this).getLanguage();
        mToolbar = (Toolbar) findViewById(R.id.toolbarInclude);
        mIpinEdit = (EditText) findViewById(R.id.ipin_edit);
        mNewIpinEdit = (EditText) findViewById(R.id.new_ipin_edit);
        mConfirmIpinEdit = (EditText) findViewById(R.id.confirm_ipin_edit);
        mSubmitButton = (Button) findViewById(R.id.submit_button);
        mProgressLayout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        setSupportActionBar(mToolbar);
        mPanListFragment = PanListFragment.newInstance();
        // mPanEnter, mPanConfirm and mExpiryDateEnter stay null until this fragment calls
        // viewFields, so validation depends on that callback having run.
        getFragmentManager().beginTransaction().replace(R.id.pan_field, mPanListFragment).commitAllowingStateLoss();
        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview, R.xml.keyboard);
        // Both tasks are created up front so their status can be checked before each run.
        mChangeTask = new ChangeIPINTask();
        mWorkingKeyTask = new generateWorkingKeyAsynch();
        // Only the three IPIN fields are registered with the custom keyboard; the PAN fields
        // belong to the fragment.
        mCustomKeyboard.registerEditText(R.id.ipin_edit, mContext, "ChangeIPINActivity");
        mCustomKeyboard.registerEditText(R.id.new_ipin_edit, mContext, "ChangeIPINActivity");
        mCustomKeyboard.registerEditText(R.id.confirm_ipin_edit, mContext, "ChangeIPINActivity");

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit takes the same path as the custom keyboard's done key, which leads to
                // doneClicked.
                mCustomKeyboard.CustomKeyboardDone();
            }
        });
        handleActionbar();
        Typeface mCustomFont = new FontSettings().setFonts(this, "Light");
        mSubmitButton.setTypeface(mCustomFont);
        mIpinEdit.setTypeface(mCustomFont);
        mNewIpinEdit.setTypeface(mCustomFont);
        mConfirmIpinEdit.setTypeface(mCustomFont);
    }

    public static ChangeIPINActivity getInstance() {
        return mChangeIPINActivity;
    }

    @Override
    public void onResume() {
        super.onResume();
        handleActionbar();
        hideSoftKeyboard();
        // This is read before activityResumed below sets the flag, so false means the app came
        // back from the background. Any open message is then closed and the user is verified again
        // under this screen's label.
        mIsForeGround = AppVisibilityStatus.isActivityVisible();
        if (!mIsForeGround) {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            new AppBackGroundSessionHandler().verifyUser(this, mFromClass);
        }
        AppVisibilityStatus.activityResumed();
    }

    /**
     * Shows a result that arrived while the activity was hidden.
     */
    public void activityResumed() {
        if (mServicePaused) {
            mServicePaused = false;
            serviceSuccess();
        }
    }

    /**
     * Runs on every resume as well as on create. It sets the white back arrow and uses the screen
     * label as the title.
     */
    private void handleActionbar() {
        Drawable backButtonImage = getResources().getDrawable(R.drawable.white_back_icon);
        backButtonImage.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backButtonImage);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
        getSupportActionBar().setTitle(mFromClass);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Window focus changes are forwarded to the PAN fragment when it listens for them, and
        // every focus change hides the custom keyboard.
        if (mPanListFragment instanceof IOnFocusListenable) {
            ((IOnFocusListenable) mPanListFragment).onWindowFocusChanged(hasFocus);
        }
        mCustomKeyboard.hideCustomKeyboard();
    }

    /**
     * getCurrentFocus returns null when no view has focus; the exception is swallowed, so nothing
     * is hidden in that case.
     */
    private void hideSoftKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Checks stop at the first failing field, which takes focus and shows a message, in this
     * order: PAN, PAN confirmation, expiry, PAN match, current IPIN, new IPIN, confirmation, IPIN
     * match. A mismatch clears the confirmation field. mExpDate is never read from the expiry
     * field. It comes from setValuesToEditField, setExpDate or the stored user expiry.
     */
    private void doUserFieldValidation() {
        hideSoftKeyboard();
        if (mPanEnter.getText().length() == 0) {
            showEditTextErrorMessage(mPanEnter);
        } else if (mPanConfirm.getText().length() == 0) {
            showEditTextErrorMessage(mPanConfirm);
        } else if (mExpiryDateEnter.getText().length() == 0) {
            showEditTextErrorMessage(mExpiryDateEnter);
        } else if (!mPanConfirm.getText().toString().equals(mPanEnter.getText().toString())) {
            useSameNumber(mPanConfirm);
        } else if (mIpinEdit.getText().length() == 0) {
            showEditTextErrorMessage(mIpinEdit);
        } else if (mNewIpinEdit.getText().length() == 0) {
            showEditTextErrorMessage(mNewIpinEdit);
        } else if (mConfirmIpinEdit.getText().length() == 0) {
            showEditTextErrorMessage(mConfirmIpinEdit);
        } else if (!mConfirmIpinEdit.getText().toString().equals(mNewIpinEdit.getText().toString())) {
            useSameNumber(mConfirmIpinEdit);
        } else {
            mProgressLayout.setVisibility(View.VISIBLE);
            // The PAN is trimmed only for sending. The match check above compares the untrimmed
            // text.
            mPanNumber = mPanEnter.getText().toString().trim();
            cursorVisibleStatus(false);
            mTransactionStarted = true;
            // An AsyncTask executes only once, so a finished task is replaced before it is run
            // again.
            if (mWorkingKeyTask.getStatus() == AsyncTask.Status.FINISHED) {
                mWorkingKeyTask = new generateWorkingKeyAsynch();
            }
            mWorkingKeyTask.execute();
        }
    }

    private void cursorVisibleStatus(Boolean visibleStatus) {
        mPanEnter.setCursorVisible(visibleStatus);
        mPanConfirm.setCursorVisible(visibleStatus);
        mIpinEdit.setCursorVisible(visibleStatus);
        mNewIpinEdit.setCursorVisible(visibleStatus);
        mConfirmIpinEdit.setCursorVisible(visibleStatus);
    }

    private void useSameNumber(EditText mEditView) {
        mEditView.requestFocus();
        mEditView.setText("");
        showUIMessage(getResources().getString(R.string.use_same_number_error));
    }

    private void showEditTextErrorMessage(EditText mEditView) {
        mEditView.requestFocus();
        showUIMessage(getResources().getString(R.string.edit_error));
    }

    /**
     * Fetches the working key off the main thread. If the constructor throws, the exception is
     * only logged and mWorkingKeyObj keeps its earlier value, which is null on the first run.
     */
    private class generateWorkingKeyAsynch extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                mWorkingKeyObj = new WorkingKey(mContext, getResources().getString(R.string.app_application_id), mFromClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (NetworkInformation.isNetworkAvailable(mContext)) {
                // A request is built only when a key is present and the status code is 0.
                // Otherwise the transaction ends with a server error.
                if (mWorkingKeyObj.mWorkingKey != null && mWorkingKeyObj.mStatusCode == 0) {
                    // Both blocks and the request share one UUID.
                    oldUUID = UUID.randomUUID().toString();
                    RSAEncrypt mRsaEncObj = new RSAEncrypt();
                    mOldPinBlock = mRsaEncObj.getIPINBlock(mIpinEdit.getText().toString(), mWorkingKeyObj.mWorkingKey, oldUUID);
                    mNewPinBlock = mRsaEncObj.getIPINBlock(mNewIpinEdit.getText().toString(), mWorkingKeyObj.mWorkingKey, oldUUID);
                    if (mChangeTask.getStatus() == Status.FINISHED) {
                        mChangeTask = new ChangeIPINTask();
                    }
                    mChangeTask.execute();
                } else {
                    // Every failure path clears the flag, hides the progress and restores the
                    // cursors, so back and editing work again.
                    mTransactionStarted = false;
                    mProgressLayout.setVisibility(View.GONE);
                    cursorVisibleStatus(true);
                    showUIMessage(mContext.getResources().getString(R.string.server_error_message));
                }
            } else {
                mTransactionStarted = false;
                mProgressLayout.setVisibility(View.GONE);
                cursorVisibleStatus(true);
                showUIMessage(mContext.getResources().getString(R.string.no_network_label));
            }
            super.onPostExecute(result);
        }
    }

    /**
     * mChangeObj is replaced only when changePIN returns. With no network, or when it throws, the
     * earlier value stays, which is null on the first run.
     */
    private class ChangeIPINTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                if (NetworkInformation.isNetworkAvailable(mContext)) {
                    // Values in WebServices.changeIPIN's order: pan, expiry, old block, new block, UUID.
                    mChangeObj = new ChangeIPIN().changePIN(mContext, mPanNumber, mExpDate, mOldPinBlock, mNewPinBlock, oldUUID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // While the app is hidden or the session popup is showing, the result is held back and
            // activityResumed shows it later.
            mIsForeGround = AppVisibilityStatus.isActivityVisible();
            if (!mIsForeGround || AppBackGroundSessionHandler.mSessionPopUp != null && AppBackGroundSessionHandler.mSessionPopUp.isShowing()) {
                mServicePaused = true;
            } else {
                serviceSuccess();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Ends the transaction whatever the outcome and shows the server's message for success and
     * failure alike. With a network but a null mChangeObj, nothing is shown.
     */
    private void serviceSuccess() {
        mTransactionStarted = false;
        mProgressLayout.setVisibility(View.GONE);
        cursorVisibleStatus(true);
        if (!NetworkInformation.isNetworkAvailable(mContext)) {
            showUIMessage(mContext.getResources().getString(R.string.no_network_label));
        } else if (mChangeObj != null) {
            showUIMessage(mChangeObj.mResponseMsg);
        }
    }

    /**
     * The dialog is kept in mAlertDialog so onResume can dismiss it. setView is called again after
     * show to remove the spacing around the view. Any exception while building or showing it is
     * ignored, and no message appears.
     */
    private void showUIMessage(String mMessage) {
        try {
            View promptsView = getLayoutInflater().inflate(R.layout.currency_code_popup, null);
            ((TextView) promptsView.findViewById(R.id.logout_message)).setText(mMessage);
            mAlertDialog = new AlertDialog.Builder(this).setView(promptsView)
                    .setPositiveButton(mContext.getResources().getString(R.string.ok_label),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Only a changed IPIN closes the screen after OK.
                                    if (mChangeObj != null && getResources().getString(R.string.approval_code).equals(mChangeObj.mStatusCode)) {
                                        // serviceSuccess has already cleared mTransactionStarted,
                                        // so this closes the screen unless the custom keyboard is
                                        // open.
                                        back();
                                    }
                                }
                            }).create();
            mAlertDialog.show();
            mAlertDialog.setView(promptsView, 0, 0, 0, 0);
        } catch (Exception e) {
        }
    }

    /**
     * The context must be this activity; any other type fails the cast.
     */
    public void doneClicked(Context mContext) {
        ((ChangeIPINActivity) mContext).doUserFieldValidation();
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
        // Every back key press goes through back(), and super is not called for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks in priority order: an open custom keyboard is closed, a running transaction only
     * shows a warning, and otherwise the screen finishes.
     */
    private void back() {
        if (mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.hideCustomKeyboard();
        } else if (mTransactionStarted) {
            Toast.makeText(mContext, getResources().getString(R.string.Warnning_msg), Toast.LENGTH_SHORT).show();
        } else {
            finish();
            // With "en" the screen slides toward the left; every other language uses the mirrored
            // animation.
            if (mCurrentLang.equals("en")) {
                overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
            } else {
                overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
            }
        }
    }

    @Override
    public void viewFields(EditText mPanEnter, EditText mPanConfirm, EditText mExpiryDateEnter) {
        this.mPanEnter = mPanEnter;
        this.mPanConfirm = mPanConfirm;
        this.mExpiryDateEnter = mExpiryDateEnter;
    }

    @Override
    public void setValuesToEditField(String mPanNumber, String mExpDate) {
        this.mPanNumber = mPanNumber;
        this.mExpDate = mExpDate;
        mPanEnter.setText(mPanNumber);
        mPanConfirm.setText(mPanNumber);
        mExpiryDateEnter.setText(new AppUtils(getApplicationContext()).getFormattedExpDate(mExpDate));
    }

    @Override
    public void setExpDate(String mExpDate) {
        this.mExpDate = mExpDate;
    }

    @Override
    public void hideKeyBoardView() {
        if (mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.hideCustomKeyboard();
        }
        hideSoftKeyboard();
    }
}
