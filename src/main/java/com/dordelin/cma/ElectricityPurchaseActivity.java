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
import com.dordelin.fragment.MeterNumberFragement;
import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.fragment.interfaceHelper.IOnFocusListenable;
import com.dordelin.model.BillPayment;
import com.dordelin.model.WorkingKey;
import com.dordelin.netconnect.NetworkInformation;
import com.dordelin.values.AppUtils;

import java.util.UUID;

/**
 * Electricity purchase: meter number, amount, card and IPIN, paid through ebs/payment; an approved
 * reply opens the receipt with the token, meter, customer, units and fees.
 */
public class ElectricityPurchaseActivity extends AppCompatActivity
        implements PanListFragment.OnFragmentInteractionListener, MeterNumberFragement.OnMeterFragmentInteractionListener {

    private Toolbar mToolbar;
    private EditText mIpinEdit, mMeterNumberEdit, mTransactionAmount;
    private EditText mPanEnter, mPanConfirm, mExpiryDateEnter;
    private Button mSubmitButton;
    private String mEncryptedPin, mPanNumber, mExpDate, mMeterNumberText, mTranAmountText, mFromClass, mCurrentLang, oldUUID;
    private CustomKeyboard mCustomKeyboard;
    private AlertDialog mAlertDialog;
    private Context mContext;
    private WorkingKey mWorkingKeyObj;
    private BillPayment mPaymentObj;
    /**
     * mTransactionStarted makes back() show a warning instead of closing. mServicePaused holds a
     * payment result that arrived while the screen was hidden, until activityResumed replays it.
     */
    private Boolean mIsForeGround = true, mTransactionStarted = false, mServicePaused = false;
    private generateWorkingKeyAsynch mWorkingKeyTask;
    private ElectricityPaymentTask mPaymentTask;
    private LinearLayout mProgressLayout;
    private PanListFragment mPanListFragment;
    private MeterNumberFragement mMeterNumberFragement;
    /**
     * Set in every onCreate, so getInstance returns the most recently created screen, or null
     * before the first.
     */
    private static ElectricityPurchaseActivity mElectricityPurchaseActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CURRENT_ACTIVITY: ", getClass().getSimpleName());
        setContentView(R.layout.activity_electricity_purchase);
        // Called before the first onResume, which reads the visibility flag before setting it
        // again.
        AppVisibilityStatus.activityResumed();
        mElectricityPurchaseActivity = this;
        mContext = this;
        mExpDate = new AppUtils(this).getUserExpiryDate();
        mCurrentLang = new AppUtils(this).getLanguage();
        mToolbar = (Toolbar) findViewById(R.id.toolbarInclude);
        mIpinEdit = (EditText) findViewById(R.id.ipin_edit);
        mSubmitButton = (Button) findViewById(R.id.submit_button);
        mTransactionAmount = (EditText) findViewById(R.id.transaction_amount_edit);
        mProgressLayout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        setSupportActionBar(mToolbar);
        // The fragments hand back their fields through attachView and viewFields. Validation reads
        // mMeterNumberEdit and the card fields, which are set only by those callbacks.
        mMeterNumberFragement = MeterNumberFragement.newInstance(this);
        getFragmentManager().beginTransaction().replace(R.id.meter_number_include, mMeterNumberFragement).commitAllowingStateLoss();
        mPanListFragment = PanListFragment.newInstance();
        getFragmentManager().beginTransaction().replace(R.id.pan_field, mPanListFragment).commitAllowingStateLoss();
        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview, R.xml.keyboard);
        // An AsyncTask runs only once, so each of these is replaced by a new one when FINISHED,
        // before each execute.
        mPaymentTask = new ElectricityPaymentTask();
        mWorkingKeyTask = new generateWorkingKeyAsynch();
        mCustomKeyboard.registerEditText(R.id.ipin_edit, mContext, "ElectricityPurchaseActivity");

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit goes through the custom keyboard's done action rather than calling
                // doUserFieldValidation here.
                mCustomKeyboard.CustomKeyboardDone();
            }
        });
        mIpinEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doUserFieldValidation();
                }
                return false;
            }
        });
        // getExtras() must not be null. FROM_CLASS is the toolbar title and also goes to
        // WorkingKey and to the receipt screen.
        mFromClass = getIntent().getExtras().getString("FROM_CLASS");
        handleActionbar();
        fontSetting();
    }

    public static ElectricityPurchaseActivity getInstance() {
        return mElectricityPurchaseActivity;
    }

    private void fontSetting() {
        Typeface mCustomFont = new FontSettings().setFonts(this, "Light");
        mSubmitButton.setTypeface(mCustomFont);
        mIpinEdit.setTypeface(mCustomFont);
        mTransactionAmount.setTypeface(mCustomFont);
    }

    @Override
    public void onResume() {
        super.onResume();
        handleActionbar();
        hideSoftKeyboard();
        // As in BillPaymentAndTopUpActivity: a quick contact or favourite pick does not bring the
        // PIN popup; a normal return from the background does.
        boolean verify = true;
        if (MeterNumberFragement.mFavouitePick) {
            if (MeterNumberFragement.timer != null) {
                MeterNumberFragement.timer.cancel();
            }
            // Only a pick whose mTimePassed is above 5 still asks for the PIN. The flag is then
            // cleared so the next resume is judged normally.
            verify = MeterNumberFragement.mTimePassed > 5;
            MeterNumberFragement.mFavouitePick = false;
        }
        // Read before activityResumed below, so it tells whether the screen was hidden, not
        // whether it is visible now.
        mIsForeGround = AppVisibilityStatus.isActivityVisible();
        if (verify && !mIsForeGround) {
            // An open message dialog is closed first so it does not sit over the verification
            // popup.
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            new AppBackGroundSessionHandler().verifyUser(this, getResources().getString(R.string.class_label_electricity_purchase));
        }
        AppVisibilityStatus.activityResumed();
    }

    /**
     * Replays a payment result that was held back while the activity was hidden.
     */
    public void activityResumed() {
        if (mServicePaused) {
            mServicePaused = false;
            serviceSuccess();
        }
    }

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
        // instanceof is false for null, so a fragment not yet created is skipped.
        if (mPanListFragment instanceof IOnFocusListenable) {
            ((IOnFocusListenable) mPanListFragment).onWindowFocusChanged(hasFocus);
        }
        if (mMeterNumberFragement instanceof IOnFocusListenable) {
            ((IOnFocusListenable) mMeterNumberFragement).onWindowFocusChanged(hasFocus);
        }
        // Runs on every focus change, gained or lost.
        mCustomKeyboard.hideCustomKeyboard();
    }

    private void hideSoftKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus() returns null when nothing has focus. The exception that follows is
            // swallowed, so nothing is hidden then.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    private void doUserFieldValidation() {
        // Cleared so the onResume after this submit is not taken for a contact or favourite pick.
        MeterNumberFragement.mFavouitePick = false;
        hideSoftKeyboard();
        // Checks run in this order and stop at the first failure, which takes focus: meter,
        // amount, numeric amount, card, confirmation, expiry, card match, IPIN.
        if (mMeterNumberEdit.getText().length() == 0) {
            showEditTextErrorMessage(mMeterNumberEdit);
        } else if (mTransactionAmount.getText().length() == 0) {
            showEditTextErrorMessage(mTransactionAmount);
        } else if (!AppUtils.isNumeric(mTransactionAmount.getText().toString().trim())) {
            AppUtils.showInvalidNumberError(mTransactionAmount);
        } else if (mPanEnter.getText().length() == 0) {
            showEditTextErrorMessage(mPanEnter);
        } else if (mPanConfirm.getText().length() == 0) {
            showEditTextErrorMessage(mPanConfirm);
        } else if (mExpiryDateEnter.getText().length() == 0) {
            showEditTextErrorMessage(mExpiryDateEnter);
        } else if (!mPanConfirm.getText().toString().equals(mPanEnter.getText().toString())) {
            useSameNumber(mPanConfirm);
        } else if (mIpinEdit.getText().length() == 0) {
            showEditTextErrorMessage(mIpinEdit);
        } else {
            mProgressLayout.setVisibility(View.VISIBLE);
            // Values are trimmed and captured here on the main thread for the payment task. The
            // expiry sent is mExpDate, not the expiry field's text, which is only checked for
            // being non-empty.
            mPanNumber = mPanEnter.getText().toString().trim();
            mMeterNumberText = mMeterNumberEdit.getText().toString().trim();
            mTranAmountText = mTransactionAmount.getText().toString().trim();
            // Cursors stay hidden while the request runs; every failure path turns them back on.
            cursorVisibleStatus(false);
            buttonSubmitAction();
        }
    }

    private void cursorVisibleStatus(Boolean visibleStatus) {
        mMeterNumberEdit.setCursorVisible(visibleStatus);
        mTransactionAmount.setCursorVisible(visibleStatus);
        mPanEnter.setCursorVisible(visibleStatus);
        mPanConfirm.setCursorVisible(visibleStatus);
        mIpinEdit.setCursorVisible(visibleStatus);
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

    private void buttonSubmitAction() {
        // Set before the key request starts, so back is blocked from here until serviceSuccess or
        // a failure path clears it.
        mTransactionStarted = true;
        if (mWorkingKeyTask.getStatus() == AsyncTask.Status.FINISHED) {
            mWorkingKeyTask = new generateWorkingKeyAsynch();
        }
        mWorkingKeyTask.execute();
    }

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
                // Both a key and status 0 are needed; anything else ends the transaction with the
                // server error.
                if (mWorkingKeyObj.mWorkingKey != null && mWorkingKeyObj.mStatusCode == 0) {
                    // One UUID for both the IPIN block and the payment.
                    oldUUID = UUID.randomUUID().toString();
                    // The IPIN is read untrimmed from the field at this moment, not when
                    // validation ran.
                    mEncryptedPin = new RSAEncrypt().getIPINBlock(mIpinEdit.getText().toString(), mWorkingKeyObj.mWorkingKey, oldUUID);
                    if (mPaymentTask.getStatus() == Status.FINISHED) {
                        mPaymentTask = new ElectricityPaymentTask();
                    }
                    mPaymentTask.execute();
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

    private class ElectricityPaymentTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            // Cleared first, so a payment that throws never shows an earlier one's receipt.
            mPaymentObj = null;
            try {
                // With no network mPaymentObj stays null, but serviceSuccess checks the network
                // again and shows the no-network message.
                if (NetworkInformation.isNetworkAvailable(mContext)) {
                    // Values in WebServices.doBillPayment's order: pan, expiry, amount, IPIN
                    // block, payee id, payment info, account type, UUID.
                    mPaymentObj = new BillPayment(mContext, mPanNumber, mExpDate, mTranAmountText, mEncryptedPin,
                            getResources().getString(R.string.payee_id_electricity),
                            getResources().getString(R.string.payment_info_meter) + "=" + mMeterNumberText, "00", oldUUID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            mIsForeGround = AppVisibilityStatus.isActivityVisible();
            // && binds before ||: the result is held while the screen is hidden or while the
            // session popup is showing, and activityResumed shows it later.
            if (!mIsForeGround || AppBackGroundSessionHandler.mSessionPopUp != null && AppBackGroundSessionHandler.mSessionPopUp.isShowing()) {
                mServicePaused = true;
            } else {
                serviceSuccess();
            }
            super.onPostExecute(result);
        }
    }

    private void serviceSuccess() {
        // Network is checked again at display time, so going offline after the reply shows the
        // no-network message instead of the result.
        if (NetworkInformation.isNetworkAvailable(mContext)) {
            mProgressLayout.setVisibility(View.GONE);
            // No payment: the request threw, so the server error is shown and back is released.
            if (mPaymentObj == null) {
                mTransactionStarted = false;
                cursorVisibleStatus(true);
                showUIMessage(mContext.getResources().getString(R.string.server_error_message));
                return;
            }
            // Approval is an exact string match against the approval_code resource. Any other
            // code, including null, shows the server's message.
            if (getResources().getString(R.string.approval_code).equals(mPaymentObj.mResponseCode)) {
                Intent billDetailsIntent = new Intent(this, BilldetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("FROM_CLASS", mFromClass);
                bundle.putParcelable("ELECTRICITY", mPaymentObj);
                billDetailsIntent.putExtras(bundle);
                startActivity(billDetailsIntent);
                // Any language other than "en" gets the mirrored slide.
                if (mCurrentLang.equals("en")) {
                    overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
                } else {
                    overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
                }
            } else {
                cursorVisibleStatus(true);
                showUIMessage(mPaymentObj.mResponseMessage);
            }
        } else {
            cursorVisibleStatus(true);
            mProgressLayout.setVisibility(View.GONE);
            showUIMessage(mContext.getResources().getString(R.string.no_network_label));
        }
        // On every path but the early return above, back stays blocked for 100 ms more. On
        // approval this screen stays open under the receipt.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mTransactionStarted = false;
            }
        }, 100);
    }

    private void showUIMessage(String mMessage) {
        try {
            View promptsView = getLayoutInflater().inflate(R.layout.currency_code_popup, null);
            ((TextView) promptsView.findViewById(R.id.logout_message)).setText(mMessage);
            // mAlertDialog is kept so onResume can dismiss it; its OK button only closes it.
            mAlertDialog = new AlertDialog.Builder(this).setView(promptsView)
                    .setPositiveButton(mContext.getResources().getString(R.string.ok_label),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).create();
            mAlertDialog.show();
            // Called after show() to set the view again with zero spacing on all sides.
            mAlertDialog.setView(promptsView, 0, 0, 0, 0);
        } catch (Exception e) {
        }
    }

    /**
     * mContext must be an ElectricityPurchaseActivity or the cast throws. The validation runs on
     * that instance, not necessarily this one.
     */
    public void doneClicked(Context mContext) {
        ((ElectricityPurchaseActivity) mContext).doUserFieldValidation();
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
        // Back first closes the custom keyboard, then warns during a transaction, and only then
        // closes the screen.
        if (mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.hideCustomKeyboard();
        } else if (mTransactionStarted) {
            Toast.makeText(mContext, getResources().getString(R.string.Warnning_msg), Toast.LENGTH_SHORT).show();
        } else {
            finish();
            if (mCurrentLang.equals("en")) {
                // The closing slide runs the opposite way to the one used when opening the
                // receipt.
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
    public void attachView(EditText mMeterNumberEdit) {
        this.mMeterNumberEdit = mMeterNumberEdit;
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
