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
import com.dordelin.model.CardTransfer;
import com.dordelin.model.WorkingKey;
import com.dordelin.netconnect.NetworkInformation;
import com.dordelin.values.AppUtils;

import java.util.UUID;

/**
 * Card-to-card transfer screen. Amount and IPIN are typed here, while PAN, PAN confirmation and
 * expiry fields belong to PanListFragment and reach this class through viewFields. A submit first
 * fetches a working key, then encrypts the IPIN with it, then runs the transfer.
 */
public class SahlhTransferActivity extends AppCompatActivity implements PanListFragment.OnFragmentInteractionListener {

    private EditText mTransactionAmountEdit, mPanEnter, mPanConfirm, mExpiryDateEnter, mCardHolderName, IPINEditText;
    private Button buttonSubmit;
    private WorkingKey mWorkingKeyObj;
    private CardTransfer mCardObj;
    private String mPanNumber, mToPanNumber, mExpDate, mTranAmount;
    private Toolbar toolbar;
    private generateWorkingKeyAsynch mAsynchObj;
    private SahlhTransferTask mTaskObj;
    /**
     * mTransactionStarted blocks back navigation while a request is in flight. mServicePaused
     * records a transfer result that arrived while the screen was hidden, so activityResumed can
     * show it later.
     */
    private Boolean mTransactionStarted = false, mServicePaused = false;
    private String mFromClass, mCurrentLang, mEncryptedPin, oldUUID;
    /**
     * Holds the last created instance so other code can call activityResumed on it through
     * getInstance.
     */
    private static SahlhTransferActivity mSahlhTransferActivity;
    private AlertDialog mAlertDialog;
    private Context mContext;
    private Boolean mIsForeGround = true;
    private LinearLayout mProgressLayout;
    private String mHolderName;
    private CustomKeyboard mCustomKeyboard;
    private AlertDialog.Builder mAlertDialogBuilder;
    private PanListFragment mPanListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String className = getClass().getSimpleName();
        Log.d("CURRENT_ACTIVITY: ", className);
        setContentView(R.layout.activity_sahlh_transfer);
        AppVisibilityStatus.activityResumed();
        AppUtils mAppUtils = new AppUtils(this);
        mExpDate = mAppUtils.getUserExpiryDate();

        // Init 'View' instance(s) with rid in layout file
        toolbar = findViewById(R.id.toolbarInclude);
        setSupportActionBar(toolbar);
        mTransactionAmountEdit = findViewById(R.id.transaction_amount_edit);//transaction_amount_edit
        mTransactionAmountEdit.requestFocus();

        mCardHolderName = findViewById(R.id.name_enter_edit);
        mProgressLayout = findViewById(R.id.linlaHeaderProgress);
        IPINEditText = findViewById(R.id.ipin_edit);
        buttonSubmit = findViewById(R.id.submit_button);

        mPanListFragment = PanListFragment.newInstance();
        // The fragment calls viewFields once it is attached. mPanEnter, mPanConfirm and
        // mExpiryDateEnter stay null until then, so validation must not run before it.
        getFragmentManager().beginTransaction().replace(R.id.pan_field, mPanListFragment).commitAllowingStateLoss();

        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview, R.xml.keyboard);
        mContext = this;
        mCurrentLang = mAppUtils.getLanguage();
        // Init 'Get working key' Asynch task instance
        mAsynchObj = new generateWorkingKeyAsynch();
        // Init 'Card transfer' Asynch task instance
        mTaskObj = new SahlhTransferTask();
        mSahlhTransferActivity = this;
        // The IPIN field takes input from the custom keyboard. Its done key comes back through
        // doneClicked rather than the submit button.
        mCustomKeyboard.registerEditText(R.id.ipin_edit, mContext, "SahlhGoUsers");
        // getExtras() must not be null here, because the intent is required to carry "name",
        // "tocard_no" and "FROM_CLASS".
        mHolderName = getIntent().getExtras().getString("name");
        mToPanNumber = getIntent().getExtras().getString("tocard_no");
        mCardHolderName.setText(mHolderName);

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomKeyboard.CustomKeyboardDone();
            }
        });

        // Editor on 'Done' event performed
        IPINEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doUserFieldValidation();
                }
                return false;
            }
        });

        getBundleValue();
    }

    // Activty base override method(s)........
    @Override
    public void onResume() {
        super.onResume();
        handleActionbar();
        // If the app was in the background, any open dialog is dropped and the session is
        // re-verified before the screen is marked visible again.
        mIsForeGround = AppVisibilityStatus.isActivityVisible();
        if (!mIsForeGround) {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            new AppBackGroundSessionHandler().verifyUser(this, getResources().getString(R.string.class_label_sahlh_transfer));
        }
        AppVisibilityStatus.activityResumed();
    }

    /**
     * Called from outside once a background session check passes, to deliver a transfer result
     * that was held back while the screen was hidden.
     */
    public void activityResumed() {
        if (mServicePaused) {
            mServicePaused = false;
            serviceSuccess();
        }
    }

    public static SahlhTransferActivity getInstance() {
        return mSahlhTransferActivity;
    }

    private void handleActionbar() {
        Drawable originalDrawable = getResources().getDrawable(R.drawable.white_back_icon);
        originalDrawable.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(originalDrawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
        getSupportActionBar().setTitle(mFromClass);

        fontSetting();
    }

    /**
     * mFromClass becomes the toolbar title, which is set in onResume, so it has to be read here in
     * onCreate.
     */
    private void getBundleValue() {
        mFromClass = this.getIntent().getExtras().getString("FROM_CLASS");
        fontSetting();
    }

    private void fontSetting() {
        Typeface typeFace = new FontSettings().setFonts(SahlhTransferActivity.this, "Light");
        buttonSubmit.setTypeface(typeFace);
        mTransactionAmountEdit.setTypeface(typeFace);
        mCardHolderName.setTypeface(typeFace);
        IPINEditText.setTypeface(typeFace);
    }

    /**
     * Checks run in order and only the first failing field is reported. Both PAN fields must match
     * exactly, and only a fully valid form starts a submit.
     */
    private void doUserFieldValidation() {
        hideSoftKeyboard();
        if (mTransactionAmountEdit.getText().length() == 0) {
            showEditTextErrorMessage(mTransactionAmountEdit);
        }else if (AppUtils.isNumeric(mTransactionAmountEdit.getText().toString().trim())==false){
            AppUtils.showInvalidNumberError(mTransactionAmountEdit);
        }
        else if (mPanEnter.getText().length() == 0) {
            showEditTextErrorMessage(mPanEnter);
        } else if (mPanConfirm.getText().length() == 0) {
            showEditTextErrorMessage(mPanConfirm);
        } else if (mExpiryDateEnter.getText().length() == 0) {
            showEditTextErrorMessage(mExpiryDateEnter);
        } else if (!mPanConfirm.getText().toString().equals(mPanEnter.getText().toString())) {
            useSameNumber(mPanConfirm);
        } else if (IPINEditText.getText().length() == 0) {
            showEditTextErrorMessage(IPINEditText);
        } else {
            mPanNumber = mPanEnter.getText().toString().trim();
            mTranAmount = mTransactionAmountEdit.getText().toString().trim();
            buttonSubmitAction();
        }
    }



    private void hideSoftKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // getCurrentFocus() can be null when no view has focus. Any resulting exception is
            // swallowed, so hiding the keyboard may silently do nothing.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception err) {
        }
    }

    private void clearErrorNotification() {
        mPanEnter.setError(null);
        mPanConfirm.setError(null);
        mExpiryDateEnter.setError(null);
        IPINEditText.setError(null);
        mTransactionAmountEdit.setError(null);
        mCardHolderName.setError(null);
    }

    private void useSameNumber(EditText editText) {
        editText.requestFocus();
        editText.setText("");
        showUIMessage(getResources().getString(R.string.use_same_number_error));
    }

    private void showEditTextErrorMessage(EditText editText) {
        editText.requestFocus();
        showUIMessage(getResources().getString(R.string.edit_error));
    }

    private void buttonSubmitAction() {
        // A submit while a request is in flight is ignored, so a running task is never executed
        // again.
        if (mTransactionStarted) {
            return;
        }
        // Set before any network work begins so back() refuses to finish the activity mid-request.
        mTransactionStarted = true;
        mProgressLayout.setVisibility(View.VISIBLE);
        cursorVisibleStatus(false);
        // An AsyncTask can execute only once, so a finished instance is replaced before a retry.
        if (mAsynchObj.getStatus() == AsyncTask.Status.FINISHED) {
            mAsynchObj = new generateWorkingKeyAsynch();
        }
        mAsynchObj.execute();
    }

    private void cursorVisibleStatus(Boolean isVisible) {

        mTransactionAmountEdit.setCursorVisible(isVisible);
        mPanEnter.setCursorVisible(isVisible);
        mPanConfirm.setCursorVisible(isVisible);
        IPINEditText.setCursorVisible(isVisible);
    }

    private String getAccountTypeValue(int pos) {
        return getResources().getStringArray(R.array.from_to_account_types_values)[pos];
    }

    /*Server Service calls.............*/
    private class generateWorkingKeyAsynch extends AsyncTask<Void, Void, String[]> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // Any failure here leaves mWorkingKeyObj unchanged, holding the previous key or
                // null, and onPostExecute reads it next.
                mWorkingKeyObj = new WorkingKey(mContext, getResources().getString(R.string.app_application_id), mFromClass);
            } catch (Exception err) {
                err.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (NetworkInformation.isNetworkAvailable(mContext)) {
                // Only a non-null key with status code 0 lets the transfer go on.
                if (mWorkingKeyObj.mWorkingKey != null && mWorkingKeyObj.mStatusCode == 0) {
                    // Encrypt the IPIN block with the working key
                    RSAEncrypt rsaEncrypt = new RSAEncrypt();
                    // The same fresh UUID goes into the IPIN block and the transfer request, so
                    // the two must share oldUUID.
                    oldUUID = UUID.randomUUID().toString();

                    // The PIN is encrypted on the UI thread just before the transfer, so the
                    // request never carries the plain IPIN.
                    mEncryptedPin = rsaEncrypt.getIPINBlock(IPINEditText.getText().toString(), mWorkingKeyObj.mWorkingKey, oldUUID);

                    // Run the transfer task
                    if (mTaskObj.getStatus() == AsyncTask.Status.FINISHED) {
                        mTaskObj = new SahlhTransferTask();
                    }
                    mTaskObj.execute();
                } else {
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

    private class SahlhTransferTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String[] doInBackground(Void... params) {
            // Cleared first, so a request that throws or is never sent leaves no earlier result.
            mCardObj = null;
            try {
                if (NetworkInformation.isNetworkAvailable(mContext)) {
                    // Both account type arguments use index 0 of the same resource array.
                    mCardObj = new CardTransfer(mContext, mPanNumber, mExpDate,  mTranAmount, mToPanNumber,mEncryptedPin,getAccountTypeValue(0), getAccountTypeValue(0), oldUUID,"sahlhGo");
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            mIsForeGround = AppVisibilityStatus.isActivityVisible();
            // The result is shown only when the screen is visible and no session popup is open.
            // Otherwise it is deferred through mServicePaused.
            if (mIsForeGround && (AppBackGroundSessionHandler.mSessionPopUp == null || (!AppBackGroundSessionHandler.mSessionPopUp.isShowing()))) {
                serviceSuccess();
            } else {
                mServicePaused = true;
            }

            super.onPostExecute(result);
        }
    }

    private void serviceSuccess() {
        if (NetworkInformation.isNetworkAvailable(mContext)) {
            mProgressLayout.setVisibility(View.GONE);
            // A null mCardObj means the request failed before any result was read; the server
            // error is shown.
            if (mCardObj == null) {
                cursorVisibleStatus(true);
                showUIMessage(mContext.getResources().getString(R.string.server_error_message));
            }
            // Only an approval response code opens the details screen. Any other code shows the
            // server's mResponseMessage.
            else if (mCardObj.mResponseCode.equals(getResources().getString(R.string.approval_code)) ||
                    mCardObj.mResponseCode.equals(getResources().getString(R.string.approval_code))) {
                Intent mIntent = new Intent(this, BilldetailsActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("FROM_CLASS", mFromClass);
                mBundle.putParcelable("CARDTRANSFER", mCardObj);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                // Slide direction follows reading direction: in from the right for English, from
                // the left otherwise.
                if (mCurrentLang.equals("en")) {
                    ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
                } else {
                    ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
                }
            } else {
                cursorVisibleStatus(true);
                showUIMessage(mCardObj.mResponseMessage);
            }
        } else {
            cursorVisibleStatus(true);
            mProgressLayout.setVisibility(View.GONE);
            showUIMessage(mContext.getResources().getString(R.string.no_network_label));
        }
        // mTransactionStarted is cleared 100 ms later, so a back press arriving in the same moment
        // still sees the request as running.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mTransactionStarted = false;
            }
        }, 100);
    }

    /* This module facilates to show a UI pop up with specific message*/

    private void showUIMessage(String errorMessage) {
        try {
            mAlertDialogBuilder = new AlertDialog.Builder(SahlhTransferActivity.this);
            LayoutInflater layoutInflater = SahlhTransferActivity.this.getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.currency_code_popup, null);

            TextView textViewMessage = view.findViewById(R.id.logout_message);
            textViewMessage.setText(errorMessage);
            mAlertDialogBuilder.setView(view)
                    .setPositiveButton(mContext.getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            mAlertDialog = mAlertDialogBuilder.create();
            mAlertDialog.show();
            // setView is called after show() to apply zero padding around the custom layout.
            mAlertDialog.setView(view, 0, 0, 0, 0);
        } catch (Exception err) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            back();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            // Returning false after back() means the default back handling still receives the key
            // event.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void back() {
        if (mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.hideCustomKeyboard();
        } else {
            if (mTransactionStarted) {
                Toast.makeText(mContext, getResources().getString(R.string.Warnning_msg), Toast.LENGTH_SHORT).show();
            } else {
                finish();
                // The exit animation mirrors the entry direction used for the details screen.
                if (mCurrentLang.equals("en")) {
                    ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
                } else {
                    ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
                }
            }
        }
    }

    /**
     * Entry point for the custom keyboard's done key. con must be this activity, or the cast
     * throws.
     */
    public void doneClicked(Context con) {
        ((SahlhTransferActivity) con).doUserFieldValidation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mPanListFragment instanceof  IOnFocusListenable) {
            (( IOnFocusListenable)mPanListFragment).onWindowFocusChanged(hasFocus);
        }
        // here we close custom key board when we touch out side
        mCustomKeyboard.hideCustomKeyboard();

    }

    @Override
    public void viewFields(EditText panEnter, EditText panConfirm, EditText expiryDateEnter) {
        mPanEnter = panEnter;
        mPanConfirm = panConfirm;
        mExpiryDateEnter = expiryDateEnter;
    }

    /**
     * Fills both PAN fields with the same value so a card chosen from the list passes the match
     * check. mExpDate keeps the raw value, while the field shows the formatted one.
     */
    @Override
    public void setValuesToEditField(String panValue, String expDateValue) {
        mPanNumber = panValue;
        mExpDate = expDateValue;
        mPanEnter.setText(mPanNumber);
        mPanConfirm.setText(mPanNumber);
        mExpiryDateEnter.setText(new AppUtils(getApplicationContext()).getFormattedExpDate(expDateValue));
    }

    @Override
    public void setExpDate(String mExpDate) {
        this.mExpDate = mExpDate;
    }

    @Override
    public void hideKeyBoardView(){
        if (mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.hideCustomKeyboard();
        }
        hideSoftKeyboard();
    }
}
