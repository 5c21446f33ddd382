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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.adapter.CourseIdAdapter;
import com.adapter.FormKindsAdapter;
import com.dordelin.algorithms.RSAEncrypt;
import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.customViews.CustomKeyboard;
import com.dordelin.fragment.PanListFragment;
import com.dordelin.fragment.SeatNumberFragement;
import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.model.BillPayment;
import com.dordelin.model.WorkingKey;
import com.dordelin.netconnect.NetworkInformation;
import com.dordelin.values.AppUtils;

import java.util.UUID;

/**
 * Customs (bank code) and higher education (seat number, or an Arab certificate student's name and
 * phone, with course and form kind) payments; FROM_CLASS says which. Both pay through BillPayment
 * and show the receipt in BilldetailsActivity. A customs payment is first shown on
 * Activity_customs_fixed, whose confirm comes back through onActivityResult.
 */
public class CustomAndHigherEducationActivity extends AppCompatActivity implements
        PanListFragment.OnFragmentInteractionListener, SeatNumberFragement.OnSeatFragmentInteractionListener {

    /**
     * Set in every onCreate; getInstance returns the most recent screen, or null before the first
     * one.
     */
    private static CustomAndHigherEducationActivity mCustomAndHigherEducationActivity;
    private Toolbar mToolbar;
    private EditText mBankCodeEdit, mSeatNumberEdit, mStudentNameEdit, mStudentPhoneEdit, mTransactionAmount, mIpinEdit;
    private EditText mPanEnter, mPanConfirm, mExpiryDateEnter;
    private Spinner mCourseIdSpinner, mFormKindSpinner;
    private RadioGroup mCertificateGroup;
    private Button mSubmitButton;
    private LinearLayout mProgressLayout;
    private CustomKeyboard mCustomKeyboard;
    private Context mContext;
    private String mFromClass, mCurrentLang, mPanNumber, mExpDate, mTranAmountText, mPayeeId, mPaymentInfo, mEncryptedPin, oldUUID;
    private WorkingKey mWorkingKeyObj;
    private BillPayment mPaymentObj;
    private AlertDialog mAlertDialog;
    /**
     * mTransactionStarted blocks back while a payment runs. mServicePaused marks a result held
     * back until activityResumed.
     */
    private Boolean mTransactionStarted = false, mServicePaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CURRENT_ACTIVITY: ", getClass().getSimpleName());
        setContentView(R.layout.activity_custom_and_higher_education);
        // Marks the app visible so the first onResume does not ask for verification.
        AppVisibilityStatus.activityResumed();
        mCustomAndHigherEducationActivity = this;
        mContext = this;
        mCurrentLang = new AppUtils(this).getLanguage();
        mExpDate = new AppUtils(this).getUserExpiryDate();
        // The screen must be started with extras. Without them getExtras() returns null and this
        // throws. The value chooses the mode, the title and the working-key label.
        mFromClass = getIntent().getExtras().getString("FROM_CLASS");

        mToolbar = (Toolbar) findViewById(R.id.toolbarInclude);
        mBankCodeEdit = (EditText) findViewById(R.id.bank_code_edit);
        mStudentNameEdit = (EditText) findViewById(R.id.student_name_edit);
        mStudentPhoneEdit = (EditText) findViewById(R.id.student_phone_edit);
        mTransactionAmount = (EditText) findViewById(R.id.transaction_amount_edit);
        mIpinEdit = (EditText) findViewById(R.id.ipin_edit);
        mCourseIdSpinner = (Spinner) findViewById(R.id.course_id_spinner);
        mFormKindSpinner = (Spinner) findViewById(R.id.form_kind_spinner);
        mCertificateGroup = (RadioGroup) findViewById(R.id.certificate_group);
        mSubmitButton = (Button) findViewById(R.id.submit_button);
        mProgressLayout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        setSupportActionBar(mToolbar);

        // In customs mode the whole higher-education block is hidden. Otherwise the bank code is
        // hidden, the seat-number fragment is attached and both spinners are filled.
        if (isCustoms()) {
            findViewById(R.id.higher_education_layout).setVisibility(View.GONE);
        } else {
            mBankCodeEdit.setVisibility(View.GONE);
            // mSeatNumberEdit stays null until this fragment calls attachView.
            getFragmentManager().beginTransaction().replace(R.id.seat_number_include, SeatNumberFragement.newInstance(this)).commitAllowingStateLoss();
            mCourseIdSpinner.setAdapter(new CourseIdAdapter(mContext, mFromClass));
            mFormKindSpinner.setAdapter(new FormKindsAdapter(mContext, mCurrentLang));
            // The Sudanese certificate is found by seat number, the Arab one by name and phone.
            mCertificateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // isArab reads the group each time, so both layouts follow the button that is
                    // checked now.
                    findViewById(R.id.seat_number_include).setVisibility(isArab() ? View.GONE : View.VISIBLE);
                    findViewById(R.id.arab_student_layout).setVisibility(isArab() ? View.VISIBLE : View.GONE);
                }
            });
        }
        // Both modes take the card through the PAN fragment, which calls viewFields.
        getFragmentManager().beginTransaction().replace(R.id.pan_field, PanListFragment.newInstance()).commitAllowingStateLoss();
        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview, R.xml.keyboard);
        // Only the IPIN field uses the custom keyboard on this screen.
        mCustomKeyboard.registerEditText(R.id.ipin_edit, mContext, "CustomAndHigherEducationActivity");
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomKeyboard.CustomKeyboardDone();
            }
        });
        handleActionbar();
        Typeface typeface = new FontSettings().setFonts(this, "Light");
        for (TextView view : new TextView[]{mBankCodeEdit, mStudentNameEdit, mStudentPhoneEdit, mTransactionAmount, mIpinEdit, mSubmitButton}) {
            view.setTypeface(typeface);
        }
    }

    public static CustomAndHigherEducationActivity getInstance() {
        return mCustomAndHigherEducationActivity;
    }

    private boolean isCustoms() {
        // Any FROM_CLASS other than the customs label is treated as higher education.
        return mFromClass.equals(getResources().getString(R.string.class_label_customs));
    }

    private boolean isArab() {
        // With no button checked the id is -1, so the seat-number path is the default.
        return mCertificateGroup.getCheckedRadioButtonId() == R.id.arab_radio;
    }

    private void handleActionbar() {
        Drawable upArrow = getResources().getDrawable(R.drawable.white_back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
        getSupportActionBar().setTitle(mFromClass);
    }

    /**
     * Reads the visibility flag before marking the screen resumed: false means the app came back
     * from the background, and the user is verified again.
     */
    public void onResume() {
        super.onResume();
        handleActionbar();
        if (!AppVisibilityStatus.isActivityVisible()) {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            // Verification uses the same fixed label in both modes, not mFromClass.
            new AppBackGroundSessionHandler().verifyUser(this, getResources().getString(R.string.class_label_corporate_second));
        }
        AppVisibilityStatus.activityResumed();
    }

    /**
     * Called after the user is verified again; shows a payment result held back meanwhile.
     */
    public void activityResumed() {
        if (mServicePaused) {
            mServicePaused = false;
            serviceSuccess();
        }
    }

    /**
     * Entry point for the custom keyboard's done key and the submit button.
     */
    public void doneClicked(Context context) {
        ((CustomAndHigherEducationActivity) context).doUserFieldValidation();
    }

    /**
     * Mode-specific fields are checked first, then the amount (present and numeric), the PAN
     * fields and their match, and finally the IPIN. Customs hands off to its confirmation screen,
     * while higher education submits directly.
     */
    private void doUserFieldValidation() {
        hideSoftKeyboard();
        if (isCustoms() && mBankCodeEdit.getText().length() == 0) {
            showEditTextErrorMessage(mBankCodeEdit);
        } else if (!isCustoms() && !isArab() && mSeatNumberEdit.getText().length() == 0) {
            showEditTextErrorMessage(mSeatNumberEdit);
        } else if (!isCustoms() && isArab() && mStudentNameEdit.getText().length() == 0) {
            showEditTextErrorMessage(mStudentNameEdit);
        } else if (!isCustoms() && isArab() && mStudentPhoneEdit.getText().length() == 0) {
            showEditTextErrorMessage(mStudentPhoneEdit);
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
            mPanConfirm.requestFocus();
            mPanConfirm.setText("");
            showUIMessage(getResources().getString(R.string.use_same_number_error));
        } else if (mIpinEdit.getText().length() == 0) {
            showEditTextErrorMessage(mIpinEdit);
        } else {
            mPanNumber = mPanEnter.getText().toString().trim();
            mTranAmountText = mTransactionAmount.getText().toString().trim();
            // paymentInfo: the bank code, or "/"-separated key=value pairs whose values the
            // receipt reads by position (seat or name and phone, then course and form kind).
            String course = "/COURSEID=" + mCourseIdSpinner.getSelectedItemPosition() + "/FORMKIND=" + mFormKindSpinner.getSelectedItemPosition();
            if (isCustoms()) {
                // The payee and bank code are stored before leaving, because onActivityResult
                // submits with these fields.
                mPayeeId = getResources().getString(R.string.payee_id_customs);
                mPaymentInfo = mBankCodeEdit.getText().toString().trim();
                Intent confirm = new Intent(mContext, Activity_customs_fixed.class);
                confirm.putExtra("bank_code", mPaymentInfo);
                confirm.putExtra("amount", mTranAmountText);
                confirm.putExtra("card_number", mPanNumber);
                confirm.putExtra("expiry_date", mExpiryDateEnter.getText().toString().trim());
                confirm.putExtra("i_pin", mIpinEdit.getText().toString().trim());
                // Request code 1 is matched in onActivityResult. Only RESULT_OK submits, so
                // cancelling leaves the form unchanged.
                startActivityForResult(confirm, 1);
                return;
            } else if (isArab()) {
                mPayeeId = getResources().getString(R.string.payee_id_higher_education_arab);
                mPaymentInfo = "STUDNAME=" + mStudentNameEdit.getText().toString().trim() + "/STUDPHONE=" + mStudentPhoneEdit.getText().toString().trim() + course;
            } else {
                mPayeeId = getResources().getString(R.string.payee_id_higher_education);
                mPaymentInfo = "SEATNUMBER=" + mSeatNumberEdit.getText().toString().trim() + course;
            }
            buttonSubmitAction();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            buttonSubmitAction();
        }
    }

    /**
     * A new task is created for every submit, because an AsyncTask executes only once.
     */
    private void buttonSubmitAction() {
        mTransactionStarted = true;
        mProgressLayout.setVisibility(View.VISIBLE);
        new generateWorkingKeyAsynch().execute();
    }

    private class generateWorkingKeyAsynch extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // On an exception mWorkingKeyObj keeps its earlier value; a null object falls
                // through to the server error below.
                mWorkingKeyObj = new WorkingKey(mContext, getResources().getString(R.string.app_application_id), mFromClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // The network check comes first, so no network takes precedence over a key failure.
            if (!NetworkInformation.isNetworkAvailable(mContext)) {
                serviceFailed(getResources().getString(R.string.no_network_label));
            } else if (mWorkingKeyObj != null && mWorkingKeyObj.mWorkingKey != null && mWorkingKeyObj.mStatusCode == 0) {
                // One UUID goes into both the PIN block and the payment request.
                oldUUID = UUID.randomUUID().toString();
                mEncryptedPin = RSAEncrypt.getIPINBlock(mIpinEdit.getText().toString(), mWorkingKeyObj.mWorkingKey, oldUUID);
                new BillpaymentTask().execute();
            } else {
                serviceFailed(getResources().getString(R.string.server_error_message));
            }
        }
    }

    private class BillpaymentTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            // Cleared first, so a payment that throws never shows an earlier one's receipt.
            mPaymentObj = null;
            try {
                if (NetworkInformation.isNetworkAvailable(mContext)) {
                    // mExpDate comes from the fragment or the stored user expiry, not from the
                    // expiry field text.
                    mPaymentObj = new BillPayment(mContext, mPanNumber, mExpDate, mTranAmountText, mEncryptedPin, mPayeeId, mPaymentInfo, "00", oldUUID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Held back while the app is hidden or the PIN popup shows; activityResumed replays it.
            if (!AppVisibilityStatus.isActivityVisible() || AppBackGroundSessionHandler.mSessionPopUp != null && AppBackGroundSessionHandler.mSessionPopUp.isShowing()) {
                mServicePaused = true;
            } else {
                serviceSuccess();
            }
        }
    }

    private void serviceSuccess() {
        // A missing result or a missing response code is reported as a server error.
        if (mPaymentObj == null || mPaymentObj.mResponseCode == null) {
            serviceFailed(getResources().getString(R.string.server_error_message));
        } else if (mPaymentObj.mResponseCode.equals(getResources().getString(R.string.approval_code))) {
            // On approval the progress is hidden and the receipt receives the mode and the payment
            // object as a Parcelable.
            mProgressLayout.setVisibility(View.GONE);
            Intent details = new Intent(mContext, BilldetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("FROM_CLASS", mFromClass);
            bundle.putParcelable("CORPORATE", mPaymentObj);
            details.putExtras(bundle);
            startActivity(details);
            // The forward animation is mirrored with respect to back(): "en" slides in from the
            // right.
            overridePendingTransition(mCurrentLang.equals("en") ? R.anim.in_from_right : R.anim.in_from_left, R.anim.disappear);
        } else {
            serviceFailed(mPaymentObj.mResponseMessage);
        }
        // Back stays blocked a moment longer, as on the other payment screens.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mTransactionStarted = false;
            }
        }, 100);
    }

    /**
     * Unlike the approval path, failure clears the flag at once, so back works immediately.
     */
    private void serviceFailed(String message) {
        mTransactionStarted = false;
        mProgressLayout.setVisibility(View.GONE);
        showUIMessage(message);
    }

    private void showEditTextErrorMessage(EditText editText) {
        editText.requestFocus();
        showUIMessage(getResources().getString(R.string.edit_error));
    }

    /**
     * OK only dismisses the dialog. The dialog is kept in mAlertDialog so onResume can close it,
     * and setView after show removes the spacing. Exceptions are ignored.
     */
    private void showUIMessage(String message) {
        try {
            View view = getLayoutInflater().inflate(R.layout.currency_code_popup, null);
            ((TextView) view.findViewById(R.id.logout_message)).setText(message);
            mAlertDialog = new AlertDialog.Builder(this).setView(view)
                    .setPositiveButton(getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).create();
            mAlertDialog.show();
            mAlertDialog.setView(view, 0, 0, 0, 0);
        } catch (Exception e) {
        }
    }

    private void hideSoftKeyboard() {
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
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
        // An open custom keyboard is closed first. During a payment only a warning shows.
        // Otherwise the screen finishes with a language-dependent animation.
        if (mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.hideCustomKeyboard();
        } else if (mTransactionStarted) {
            Toast.makeText(mContext, getResources().getString(R.string.Warnning_msg), Toast.LENGTH_SHORT).show();
        } else {
            finish();
            ((Activity) mContext).overridePendingTransition(mCurrentLang.equals("en") ? R.anim.in_from_left : R.anim.in_from_right, R.anim.disappear);
        }
    }

    @Override
    public void viewFields(EditText pan, EditText confirmPan, EditText expiry) {
        mPanEnter = pan;
        mPanConfirm = confirmPan;
        mExpiryDateEnter = expiry;
    }

    @Override
    public void setValuesToEditField(String pan, String expDate) {
        mExpDate = expDate;
        mPanEnter.setText(pan);
        mPanConfirm.setText(pan);
        mExpiryDateEnter.setText(new AppUtils(this).getFormattedExpDate(expDate));
    }

    @Override
    public void setExpDate(String expDate) {
        mExpDate = expDate;
    }

    @Override
    public void hideKeyBoardView() {
        if (mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.hideCustomKeyboard();
        }
        hideSoftKeyboard();
    }

    @Override
    public void attachView(EditText seat) {
        mSeatNumberEdit = seat;
    }
}
