package com.dordelin.cma;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.adapter.OperatorIdAdapter;
import com.dordelin.algorithms.RSAEncrypt;
import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.customViews.CustomKeyboard;
import com.dordelin.fragment.PanListFragment;
import com.dordelin.fragment.PhoneNumberFragement;
import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.fragment.interfaceHelper.IOnFocusListenable;
import com.dordelin.model.BillInquiry;
import com.dordelin.model.WorkingKey;
import com.dordelin.netconnect.NetworkInformation;
import com.dordelin.values.AppUtils;

import java.util.UUID;

/**
 * Mobile bill inquiry: operator, phone number, card and IPIN; an approved reply opens the bill
 * details receipt.
 */
public class BillInquiryActivity extends AppCompatActivity
        implements PanListFragment.OnFragmentInteractionListener, PhoneNumberFragement.OnPhoneFragmentInteractionListener {

    private Toolbar mToolbar;
    private Spinner mOperatorSelectionSpinner;
    private EditText mIpinEdit, mPhoneNumberEdit;
    private EditText mPanEnter, mPanConfirm, mExpiryDateEnter;
    private Button mSubmitButton;
    /**
     * oldUUID is created once per working-key reply and used by both the IPIN block and the
     * inquiry.
     */
    private String mEncryptedPin, mPanNumber, mExpDate, mPhoneNumberText, mFromClass, mCurrentLang, oldUUID;
    private CustomKeyboard mCustomKeyboard;
    private AlertDialog mAlertDialog;
    private Context mContext;
    private WorkingKey mWorkingKeyObj;
    private BillInquiry mInquiryObj;
    private Boolean mIsForeGround = true, mTransactionStarted = false, mServicePaused = false;
    /**
     * An AsyncTask can run only once; finished tasks are replaced before each execute().
     */
    private generateWorkingKeyAsynch mWorkingKeyTask;
    private BillInquiryTask mInquiryTask;
    private int mOperatorId;
    private LinearLayout mProgressLayout;
    private PanListFragment mPanListFragment;
    private PhoneNumberFragement mPhoneNumberFragement;
    private static BillInquiryActivity mBillInquiryActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CURRENT_ACTIVITY: ", getClass().getSimpleName());
        setContentView(R.layout.activity_bill_inquiry);
        AppVisibilityStatus.activityResumed();
        mBillInquiryActivity = this;
        mContext = this;
        mExpDate = new AppUtils(this).getUserExpiryDate();
        mCurrentLang = new AppUtils(this).getLanguage();
        mToolbar = (Toolbar) findViewById(R.id.toolbarInclude);
        mIpinEdit = (EditText) findViewById(R.id.ipin_edit);
        mSubmitButton = (Button) findViewById(R.id.submit_button);
        mOperatorSelectionSpinner = (Spinner) findViewById(R.id.operator_id_spinner);
        mProgressLayout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        setSupportActionBar(mToolbar);
        mPhoneNumberFragement = PhoneNumberFragement.newInstance(this);
        // The fragments hand their EditTexts back through attachView and viewFields; validation
        // needs them.
        getFragmentManager().beginTransaction().replace(R.id.phone_number_include, mPhoneNumberFragement).commitAllowingStateLoss();
        mPanListFragment = PanListFragment.newInstance();
        getFragmentManager().beginTransaction().replace(R.id.pan_field, mPanListFragment).commitAllowingStateLoss();
        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview, R.xml.keyboard);
        mInquiryTask = new BillInquiryTask();
        mWorkingKeyTask = new generateWorkingKeyAsynch();
        // The IPIN field uses the in-app keyboard, not the system one.
        mCustomKeyboard.registerEditText(R.id.ipin_edit, mContext, "BillInquiryActivity");

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // The starting intent must carry extras; FROM_CLASS becomes the title, goes to WorkingKey
        // and is passed on to the receipt.
        mFromClass = getIntent().getExtras().getString("FROM_CLASS");
        handleActionbar();
        fontSetting();
    }

    public static BillInquiryActivity getInstance() {
        return mBillInquiryActivity;
    }

    private void fontSetting() {
        Typeface mCustomFont = new FontSettings().setFonts(this, "Light");
        mSubmitButton.setTypeface(mCustomFont);
        mIpinEdit.setTypeface(mCustomFont);
        mOperatorSelectionSpinner.setAdapter(new OperatorIdAdapter(mContext, ""));
        mOperatorSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
                // The spinner position is the operator index; 0 means none chosen.
                mOperatorId = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        handleActionbar();
        hideSoftKeyboard();
        // As in BillPaymentAndTopUpActivity: a quick contact or favourite pick does not bring the
        // PIN popup; a normal return from the background does.
        boolean verify = true;
        if (PhoneNumberFragement.mFavouitePick) {
            if (PhoneNumberFragement.timer != null) {
                PhoneNumberFragement.timer.cancel();
            }
            // Strictly greater: a pick with mTimePassed of 5 still skips the check.
            verify = PhoneNumberFragement.mTimePassed > 5;
            // Only the first resume after a pick gets the exemption.
            PhoneNumberFragement.mFavouitePick = false;
        }
        mIsForeGround = AppVisibilityStatus.isActivityVisible();
        if (verify && !mIsForeGround) {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            new AppBackGroundSessionHandler().verifyUser(this, getResources().getString(R.string.class_label_bill_inquiry));
        }
        // Marked visible only after the check, so it sees the state from before this resume.
        AppVisibilityStatus.activityResumed();
    }

    /**
     * Replays an inquiry result that was held back while the activity was hidden.
     */
    public void activityResumed() {
        if (mServicePaused) {
            // Cleared first so a held result is replayed at most once.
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

    /**
     * The inquiry uses the operators' bill-payment payee ids, the ones the bill details receipt
     * names. Position 0 (no operator) is refused by validation.
     */
    private String getPayeeID(int position) {
        if (position == 1) {
            return getResources().getString(R.string.payee_id_mtn_bill_payment);
        } else if (position == 2) {
            return getResources().getString(R.string.payee_id_zain_bill_payment);
        } else if (position == 3) {
            return getResources().getString(R.string.payee_id_sudani_bill_payment);
        }
        // Any position other than 1 to 3 gives null.
        return null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // instanceof is also false while the fragment is null.
        if (mPanListFragment instanceof IOnFocusListenable) {
            ((IOnFocusListenable) mPanListFragment).onWindowFocusChanged(hasFocus);
        }
        if (mPhoneNumberFragement instanceof IOnFocusListenable) {
            ((IOnFocusListenable) mPhoneNumberFragement).onWindowFocusChanged(hasFocus);
        }
        // Any window focus change hides the in-app keyboard.
        mCustomKeyboard.hideCustomKeyboard();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns no data.
        if (data == null) {
            return;
        }
        if (requestCode == 0) {
            // A picked contact: only the digits of its number are kept.
            Uri contactData = data.getData();
            Cursor c = getContentResolver().query(contactData, null, null, null, null);
            c.moveToFirst();
            // Only the first row's NUMBER column is read; "+1 (555) 010-99" is stored as
            // "155501099".
            String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            mPhoneNumberEdit.setText(number.replaceAll("[^0-9]", ""));
            PhoneNumberFragement.mFavouitePick = false;
        }
    }

    private void hideSoftKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    private void doUserFieldValidation() {
        // Submitting ends any pick exemption, so the next resume is checked normally.
        PhoneNumberFragement.mFavouitePick = false;
        hideSoftKeyboard();
        // Order matters: operator, phone, PAN, confirmation, expiry, PAN match, then IPIN; the
        // first failure stops.
        if (mOperatorId == 0) {
            Toast.makeText(mContext, getResources().getString(R.string.spinner_error), Toast.LENGTH_LONG).show();
        } else if (mPhoneNumberEdit.getText().length() == 0) {
            showEditTextErrorMessage(mPhoneNumberEdit);
        } else if (mPanEnter.getText().length() == 0) {
            showEditTextErrorMessage(mPanEnter);
        } else if (mPanConfirm.getText().length() == 0) {
            showEditTextErrorMessage(mPanConfirm);
        } else if (mExpiryDateEnter.getText().length() == 0) {
            // Only checked not empty; the expiry sent is mExpDate, set from stored data or the
            // fragment callbacks.
            showEditTextErrorMessage(mExpiryDateEnter);
        } else if (!mPanConfirm.getText().toString().equals(mPanEnter.getText().toString())) {
            useSameNumber(mPanConfirm);
        } else if (mIpinEdit.getText().length() == 0) {
            showEditTextErrorMessage(mIpinEdit);
        } else {
            mProgressLayout.setVisibility(View.VISIBLE);
            mPanNumber = mPanEnter.getText().toString().trim();
            mPhoneNumberText = mPhoneNumberEdit.getText().toString().trim();
            cursorVisibleStatus(false);
            buttonSubmitAction();
        }
    }

    private void cursorVisibleStatus(Boolean visibleStatus) {
        mPhoneNumberEdit.setCursorVisible(visibleStatus);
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
        // Cleared on a working-key failure, or 100 ms after the inquiry reply is handled.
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
                // A usable key needs both a non-null key and status code 0.
                if (mWorkingKeyObj.mWorkingKey != null && mWorkingKeyObj.mStatusCode == 0) {
                    // One UUID for both the IPIN block and the inquiry.
                    oldUUID = UUID.randomUUID().toString();
                    // The IPIN is sent only as this block, made from the working key and the UUID.
                    mEncryptedPin = new RSAEncrypt().getIPINBlock(mIpinEdit.getText().toString(), mWorkingKeyObj.mWorkingKey, oldUUID);
                    if (mInquiryTask.getStatus() == Status.FINISHED) {
                        mInquiryTask = new BillInquiryTask();
                    }
                    mInquiryTask.execute();
                } else {
                    // Error paths restore the form: progress hidden, cursors back, back allowed
                    // again.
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

    private class BillInquiryTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                if (NetworkInformation.isNetworkAvailable(mContext)) {
                    // The constructor's parameter names differ from what it forwards: the values
                    // go in WebServices.doBillInquiry's order (pan, expiry, IPIN block, payee id,
                    // payment info, UUID).
                    mInquiryObj = new BillInquiry(mContext, mPanNumber, mExpDate, mEncryptedPin, getPayeeID(mOperatorId),
                            getResources().getString(R.string.payment_info_phone) + "=" + mPhoneNumberText, oldUUID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            mIsForeGround = AppVisibilityStatus.isActivityVisible();
            // && binds tighter than ||: the result is held when the app is hidden, or when the
            // session popup is showing.
            if (!mIsForeGround || AppBackGroundSessionHandler.mSessionPopUp != null && AppBackGroundSessionHandler.mSessionPopUp.isShowing()) {
                mServicePaused = true;
            } else {
                serviceSuccess();
            }
            super.onPostExecute(result);
        }
    }

    private void serviceSuccess() {
        if (NetworkInformation.isNetworkAvailable(mContext)) {
            mProgressLayout.setVisibility(View.GONE);
            if (mInquiryObj == null) {
                return;
            }
            // Only the approval code counts as success; any other response code shows the server
            // message.
            if (getResources().getString(R.string.approval_code).equals(mInquiryObj.mResponsecode)) {
                Intent billDetailsIntent = new Intent(this, BilldetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("FROM_CLASS", mFromClass);
                bundle.putParcelable("BILL_DETAILS", mInquiryObj);
                billDetailsIntent.putExtras(bundle);
                startActivity(billDetailsIntent);
                // Going forward slides the other way from back: from the right for "en".
                if (mCurrentLang.equals("en")) {
                    overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
                } else {
                    overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
                }
            } else {
                cursorVisibleStatus(true);
                showUIMessage(mInquiryObj.mResponseMessage);
            }
        } else {
            cursorVisibleStatus(true);
            mProgressLayout.setVisibility(View.GONE);
            showUIMessage(mContext.getResources().getString(R.string.no_network_label));
        }
        // The delay keeps back blocked briefly after the reply is handled.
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
            mAlertDialog = new AlertDialog.Builder(this).setView(promptsView)
                    .setPositiveButton(mContext.getResources().getString(R.string.ok_label),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).create();
            mAlertDialog.show();
            mAlertDialog.setView(promptsView, 0, 0, 0, 0);
        } catch (Exception e) {
        }
    }

    /**
     * The given context is cast, so it must be this activity.
     */
    public void doneClicked(Context mContext) {
        ((BillInquiryActivity) mContext).doUserFieldValidation();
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
        // Back first hides the in-app keyboard, then is refused during a transaction, and only
        // otherwise leaves.
        if (mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.hideCustomKeyboard();
        } else if (mTransactionStarted) {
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
    public void attachView(EditText mPhoneNumberEdit) {
        this.mPhoneNumberEdit = mPhoneNumberEdit;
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
