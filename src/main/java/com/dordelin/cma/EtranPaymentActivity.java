package com.dordelin.cma;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.customViews.CustomKeyboard;
import com.dordelin.fragment.CardNumberFragement;
import com.dordelin.fragment.PanListFragment;
import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.fragment.interfaceHelper.IOnFocusListenable;
import com.dordelin.model.SahlhPay;
import com.dordelin.model.WorkingKey;
import com.dordelin.values.AppUtils;

/**
 * Activity has card deatail entry screen for  e15 user
 */
public class EtranPaymentActivity extends AppCompatActivity implements PanListFragment.OnFragmentInteractionListener {
    /**
     * Static handle returned by getInstance(); it always points to the most recently created
     * instance and is never cleared, so callers may get a finished activity.
     */
    private static EtranPaymentActivity mSahlhPayActivity;
    private Toolbar mToolbar;
    private Context mContext;
    private PanListFragment mPanListFragment;
    private LinearLayout mProgressLayout;
    private EditText mMerchantCodeEdit, mReferenceNoEdit, mTransactionAmountEdit, mIpinEdit;
    private String mTransAmountText, mMerchatCodeText, mReferenceNoTxt;
    private Button mSubmitButton;
    private AlertDialog.Builder mAlertDialogBuilder;
    private AlertDialog mAlertDialog;
    private WorkingKey mWorkingKeyObj;
    private String mPanNumber, mExpDate, mEncryptedPin, oldUUID, mCurrentLang;
    //Pan Method fields
    private EditText mPanEnter, mPanConfirm, mExpiryDateEnter;
    private SahlhPay mCardObj;
    private String mFromClass;
    private CustomKeyboard mCustomKeyboard;
    /**
     * Set from AppVisibilityStatus in onResume; false means the app came back from the background
     * and the user must be verified again.
     */
    private Boolean mIsForeGround = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String simpleName = getClass().getSimpleName();
        Log.d("CURRENT_ACTIVITY: ", simpleName);
        setContentView(R.layout.activity_e15_details);

        // Marks the app visible before the first onResume, so the visibility check there does not
        // treat a fresh start as a return from the background.
        AppVisibilityStatus.activityResumed();

        AppUtils appUtils = new AppUtils(this);

        mExpDate = appUtils.getUserExpiryDate();

        /*Getting the fields*/
        mToolbar = (Toolbar) findViewById(R.id.toolbarInclude);
        mMerchantCodeEdit = (EditText) findViewById(R.id.merchant_code);
        mReferenceNoEdit = (EditText) findViewById(R.id.reference_number);
        mTransactionAmountEdit = (EditText) findViewById(R.id.transaction_amount_edit);
        // The amount field takes focus first, so the soft keyboard opens on it rather than on the
        // IPIN field, which uses the custom keyboard.
        mTransactionAmountEdit.requestFocus();
        mProgressLayout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        mIpinEdit = (EditText) findViewById(R.id.ipin_edit);
        mSubmitButton = (Button) findViewById(R.id.submit_button);
        /*Initializing methods*/
        setSupportActionBar(mToolbar);

        mPanListFragment = PanListFragment.newInstance();
        // commitAllowingStateLoss lets the transaction run even after state is saved; the fragment
        // later hands back its PAN, confirm and expiry fields through viewFields.
        getFragmentManager().beginTransaction().replace(R.id.pan_field, mPanListFragment).commitAllowingStateLoss();

        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview, R.xml.keyboard);

        /*Variable assignment*/
        mContext = this;
        mCurrentLang = new AppUtils(this).getLanguage();
        mSahlhPayActivity = this;


        // The IPIN field is typed on the custom keyboard; its done key calls back into
        // doneClicked, which runs the same validation as the editor DONE action.
        mCustomKeyboard.registerEditText(R.id.ipin_edit, mContext, "SahlhPayActivity");
        // The QR icon (shown on this screen only; E15 shares the layout) scans a merchant code,
        // which comes back in onActivityResult.
        View qrScan = findViewById(R.id.qr_scan);
        qrScan.setVisibility(View.VISIBLE);
        qrScan.setOnClickListener(view -> startActivityForResult(new Intent(this, QrScanActivity.class), 2));
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit only triggers the custom keyboard's done handling; validation runs from
                // doneClicked, not directly from here.
                mCustomKeyboard.CustomKeyboardDone();
            }
        });

        mIpinEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent event) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    doUserFieldValidation();
                }
                // Returning false lets the default editor action run after validation.
                return false;
            }
        });

        getBundleValue();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QrScanActivity answers with result code 2 and the scanned text under "result".
        if (resultCode == 2) {
            mMerchantCodeEdit.setText(data.getStringExtra("result"));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mPanListFragment instanceof IOnFocusListenable) {
            ((IOnFocusListenable) mPanListFragment).onWindowFocusChanged(hasFocus);
        }
        // Any change of window focus closes the custom keyboard, so it never stays open over a
        // dialog or another window.
        mCustomKeyboard.hideCustomKeyboard();
    }

    public static EtranPaymentActivity getInstance() {
        return mSahlhPayActivity;
    }

    private void handleActionbar() {

        /*Setting the title*/
        Drawable upArrow = getResources().getDrawable(R.drawable.white_back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
        getSupportActionBar().setTitle(getResources().getString(R.string.class_label_e15));


    }

    /**
     * Reads no intent extras; it only applies fonts, so the fields looked up in onCreate must
     * exist before it is called.
     */
    private void getBundleValue() {

        fontSetting();

    }


    /**
     * API to implement font settings to for this activity
     */

    private void fontSetting() {
        /*Setting the fonts for views using FontSettings*/
        FontSettings fontSetting = new FontSettings();
        Typeface tf = fontSetting.setFonts(this, "Light");
        mSubmitButton.setTypeface(tf);
        mMerchantCodeEdit.setTypeface(tf);
        mReferenceNoEdit.setTypeface(tf);
        mTransactionAmountEdit.setTypeface(tf);
        mIpinEdit.setTypeface(tf);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The action bar is set up again on every resume, not once in onCreate.
        handleActionbar();
        hideSoftKeyboard();
        // After a favourite card pick the fragment's timer is cancelled, and the session check
        // runs only if more than 5 units of mTimePassed have gone by; a shorter pick counts as
        // staying in the app.
        if(CardNumberFragement.mFavouitePick){
            if (CardNumberFragement.timer != null) {
                CardNumberFragement.timer.cancel();
            }

            if(CardNumberFragement.mTimePassed > 5) {
                mIsForeGround = AppVisibilityStatus.isActivityVisible();
                if (!mIsForeGround) {
                    if(mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                    AppBackGroundSessionHandler appBackGroundSessionHandler = new AppBackGroundSessionHandler();
                    appBackGroundSessionHandler.verifyUser(this, getResources().getString(R.string.class_label_sahlh_pay));
                }
            }
            // The flag is cleared so the next resume goes back to the plain background check.
            CardNumberFragement.mFavouitePick = false;
        }else{
            mIsForeGround = AppVisibilityStatus.isActivityVisible();
            if (!mIsForeGround) {
                if(mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
                AppBackGroundSessionHandler appBackGroundSessionHandler = new AppBackGroundSessionHandler();
                appBackGroundSessionHandler.verifyUser(this,getResources().getString(R.string.class_label_sahlh_pay));
            }
        }
        // Marks the app visible again only after the check above, so the check sees the state from
        // before this resume.
        AppVisibilityStatus.activityResumed();
    }

    private void hideSoftKeyboard() {
        try {
            InputMethodManager imm
                    = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus() can be null when no view has focus; the catch swallows that and
            // any other failure, leaving the keyboard as it is.
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {

        }
    }

    /***
     * API to validate fields
     ***/
    private void doUserFieldValidation() {
        // Clears the favourite-pick flag, so returning from the confirm screen takes the plain
        // background check in onResume.
        CardNumberFragement.mFavouitePick = false;
        hideSoftKeyboard();
        // Checks run in screen order and stop at the first failure; only one error dialog is shown
        // per attempt.
        if (mMerchantCodeEdit.getText().length() == 0) {

            showEditTextErrorMessage(mMerchantCodeEdit);

        } else if (mTransactionAmountEdit.getText().length() == 0) {

            showEditTextErrorMessage(mTransactionAmountEdit);

        } else if (!AppUtils.isNumeric(mTransactionAmountEdit.getText().toString().trim())) {

            AppUtils.showInvalidNumberError(mTransactionAmountEdit);

        } else if (mReferenceNoEdit.getText().length() == 0) {

            showEditTextErrorMessage(mReferenceNoEdit);

        } else if (mPanEnter.getText().length() == 0) {
            showEditTextErrorMessage(mPanEnter);
        } else if(mPanConfirm.getText().length() == 0) {
            showEditTextErrorMessage(mPanConfirm);
        }else if (mExpiryDateEnter.getText().length() == 0) {
            showEditTextErrorMessage(mExpiryDateEnter);

        }else if (!mPanConfirm.getText().toString().equals(mPanEnter.getText().toString())) {
            useSameNumber(mPanConfirm);
        }
        else if (mIpinEdit.getText().length() == 0) {
            showEditTextErrorMessage(mIpinEdit);
        }else {
            mPanNumber = mPanEnter.getText().toString().trim();

            buttonSubmitAction();

        }
    }


    /**
     * Called with false when submitting, to hide every caret while the progress layout shows; the
     * expiry field is not included.
     */
    private void cursorVisibleStatus(Boolean status) {
        mTransactionAmountEdit.setCursorVisible(status);
        mReferenceNoEdit.setCursorVisible(status);
        mMerchantCodeEdit.setCursorVisible(status);
        mPanEnter.setCursorVisible(status);
        mPanConfirm.setCursorVisible(status);
        mIpinEdit.setCursorVisible(status);
    }
    /*Handling error message for edit text*/
    private void useSameNumber(EditText editTextView) {
        editTextView.requestFocus();
        // The confirm field is cleared so the user retypes it; the first PAN entry stays as it is.
        editTextView.setText("");
        showUIMessage(getResources().getString(R.string.use_same_number_error));
    }

    /*Handling Submit button*/
    private void buttonSubmitAction() {
        // The progress layout is shown while the confirm screen is started and hidden again below,
        // so back from that screen finds this one as it was.
        mProgressLayout.setVisibility(View.VISIBLE);
        /*Getting values*/
        mTransAmountText = mTransactionAmountEdit.getText().toString().trim();
        mMerchatCodeText = mMerchantCodeEdit.getText().toString().trim();
        mReferenceNoTxt = mReferenceNoEdit.getText().toString().trim();
        /*Cursor visibility change functional implementation*/
        cursorVisibleStatus(false);
        /*SahlhPay*/
        SahlhPay sahlhPayObj = new SahlhPay();
        sahlhPayObj.setmMerchantCode(mMerchatCodeText);
        sahlhPayObj.setmReferenceCode(mReferenceNoTxt);
        sahlhPayObj.setmTranAmount(mTransAmountText);
        sahlhPayObj.setmFromAccountType(getAccountTypeValue(0));
        // PAN and IPIN are passed untrimmed; the expiry is the raw mExpDate, as in every card flow.
        sahlhPayObj.setmPAN(mPanEnter.getText().toString());
        sahlhPayObj.setmExpiryDate(mExpDate);
        sahlhPayObj.setmIPIN(mIpinEdit.getText().toString());

        /*SahlhPay intent*/
        Intent intent = new Intent(EtranPaymentActivity.this, SahlhPayConfirmActivity.class);
        // The IPIN travels in plain text inside the SahlhPay extra; no working key or PIN block is
        // built on this screen.
        intent.putExtra("sahlhpay", sahlhPayObj);
        startActivity(intent);
        mProgressLayout.setVisibility(View.GONE);
        cursorVisibleStatus(true);
    }


    /*Display UI message*/
    private void showUIMessage(String message) {
        // Any failure while building or showing the dialog is swallowed, so the message is simply
        // not shown.
        try {
            mAlertDialogBuilder = new AlertDialog.Builder(EtranPaymentActivity.this);

            View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.currency_code_popup, null);

            TextView textView = (TextView) view.findViewById(R.id.logout_message);

            textView.setText(message);

            mAlertDialogBuilder.setView(view).setPositiveButton(mContext.getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                }
            });

            mAlertDialog = mAlertDialogBuilder.create();

            mAlertDialog.show();

            // Zero view spacing is applied after show(); moving it before create() would change
            // how the view is laid out.
            mAlertDialog.setView(view, 0, 0, 0, 0);
        } catch (Exception e) {

        }

    }

    /*Handling error message for edit text*/
    private void showEditTextErrorMessage(EditText editTextView) {
        mProgressLayout.setVisibility(View.GONE);
        editTextView.requestFocus();
        showUIMessage(getResources().getString(R.string.edit_error));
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
            // Returning false after back() still reports the key as unhandled to the framework.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void back() {
        // The first back press closes an open custom keyboard; only a second press leaves the
        // screen.
        if (mCustomKeyboard.isCustomKeyboardVisible()) {

            mCustomKeyboard.hideCustomKeyboard();

        } else {
            finish();
            // The exit animation follows the language: "en" slides in from the left, every other
            // language from the right.
            if (mCurrentLang.equals("en")) {
                ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
            } else {
                ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
            }
        }
    }

    /*API for implementation of done button in custom keyboard*/
    public void doneClicked(Context context) {
        // The context must be this activity; any other Context makes the cast throw
        // ClassCastException.
        ((EtranPaymentActivity) context).doUserFieldValidation();
    }

    private String getAccountTypeValue(int mAccountTypesSpinnerValue) {
        String[] compareList;

        /*Getting the from and to value*/
        compareList = getResources().getStringArray(R.array.from_to_account_types_values);
        // The index is not range-checked; a value outside the array throws
        // ArrayIndexOutOfBoundsException.
        return compareList[mAccountTypesSpinnerValue];

    }

    @Override
    public void viewFields(EditText mPanEnter, EditText mPanConfirm, EditText mExpiryDateEnter) {
        this.mPanEnter = mPanEnter;
        this.mPanConfirm = mPanConfirm;
        this.mExpiryDateEnter = mExpiryDateEnter;
    }

    @Override
    public void setValuesToEditField(String panNumber, String expDate) {
        // A value picked from the list fills both PAN fields, so the equality check in validation
        // passes unless the user edits one of them.
        this.mPanNumber = panNumber;
        this.mExpDate = expDate;

        mPanEnter.setText(mPanNumber);
        mPanConfirm.setText(mPanNumber);

        AppUtils appUtils = new AppUtils(getApplicationContext());
        // Stores the raw expDate in mExpDate, which is what gets submitted, but shows the
        // formatted one.
        mExpiryDateEnter.setText(appUtils.getFormattedExpDate(expDate));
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

}
