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
import com.dordelin.fragment.PhoneNumberFragement;
import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.fragment.interfaceHelper.IOnFocusListenable;
import com.dordelin.model.GenerateVoucher;
import com.dordelin.model.WorkingKey;
import com.dordelin.netconnect.NetworkInformation;
import com.dordelin.values.AppUtils;

import java.util.UUID;

public class GenerateVoucherActivity extends AppCompatActivity
        implements PanListFragment.OnFragmentInteractionListener,
        PhoneNumberFragement.OnPhoneFragmentInteractionListener {

    private Boolean mTransactionStarted = false, mIsForeGround = true, mServicePaused = false;
    private String mExpDate, mCurrentLang, mFromClass, mPanNumber, mTranAmountText, mPhoneNumberText, mEncryptedPin, oldUUID;
    private LinearLayout mProgressLayout;
    private AlertDialog.Builder mAlertDialogBuilder;
    private AlertDialog mAlertDialog;
    private PanListFragment mPanListFragment;
    private PhoneNumberFragement mPhoneNumberFragement;
    private Button mSubmitButton;
    private EditText mAmountEdit, mIpinEdit, mPhonenumberEdit, mPanEnter, mPanConfirm, mExpiryDateEnter;
    private WorkingKey mWorkingKeyObj;
    private GenerateVoucher mVoucherObj;
    private generateWorkingKeyAsynch mWorkingKeyTask;
    private GenarateVoucherTask mVoucherTask;
    private Context mContext;
    private Toolbar mToolbar;
    private CustomKeyboard mCustomKeyboard;
    private static GenerateVoucherActivity mGenerateVoucherActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CURRENT_ACTIVITY: ", this.getClass().getSimpleName());
        setContentView(R.layout.activity_generate_voucher);
        AppVisibilityStatus.activityResumed();
        // This default expiry comes from stored user data and is overwritten when a card is picked
        // or setExpDate is called.
        mExpDate = new AppUtils(GenerateVoucherActivity.this).getUserExpiryDate();
        mToolbar = findViewById(R.id.toolbarInclude);
        mAmountEdit = findViewById(R.id.amount_enter_field);
        mIpinEdit = findViewById(R.id.ipin_edit);
        mSubmitButton = findViewById(R.id.submit_button);
        mProgressLayout = findViewById(R.id.linlaHeaderProgress);
        setSupportActionBar(mToolbar);
        mPanListFragment = PanListFragment.newInstance();
        getFragmentManager().beginTransaction().replace(R.id.pan_field, mPanListFragment).commitAllowingStateLoss();
        mPhoneNumberFragement = PhoneNumberFragement.newInstance(GenerateVoucherActivity.this);
        getFragmentManager().beginTransaction().replace(R.id.phone_number_include, mPhoneNumberFragement).commitAllowingStateLoss();
        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview, R.xml.keyboard);
        mContext = GenerateVoucherActivity.this;
        mCurrentLang = new AppUtils(GenerateVoucherActivity.this).getLanguage();
        mVoucherTask = new GenarateVoucherTask();
        mWorkingKeyTask = new generateWorkingKeyAsynch();
        // The static reference lets getInstance return the latest created instance of this screen.
        mGenerateVoucherActivity = GenerateVoucherActivity.this;
        // The IPIN field uses the in-app keyboard, and its done key comes back through
        // doneClicked.
        mCustomKeyboard.registerEditText(R.id.ipin_edit, mContext, "GenerateVoucherActivity");
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The submit button only closes the custom keyboard. Validation then runs through
                // the keyboard's done callback.
                mCustomKeyboard.CustomKeyboardDone();
            }
        });

        mIpinEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME done action starts validation. Returning false keeps the default
                // editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doUserFieldValidation();
                }
                return false;
            }
        });

        getBundleValue();
    }

    private void getBundleValue() {
        Bundle extras = getIntent().getExtras();
        // FROM_CLASS is required in the launching intent and is passed on to the working key
        // request and the bill details screen.
        mFromClass = extras.getString("FROM_CLASS");
        fontSetting();
    }

    public static GenerateVoucherActivity getInstance() {
        return mGenerateVoucherActivity;
    }

    private void fontSetting() {
        Typeface typefaceLight = new FontSettings().setFonts(this, "Light");
        mSubmitButton.setTypeface(typefaceLight);
        mAmountEdit.setTypeface(typefaceLight);
        mIpinEdit.setTypeface(typefaceLight);
    }

    @Override
    public void onResume() {
        super.onResume();
        handleActionbar();
        // After a contact is picked from favourites, the session is checked again only if more
        // than 5 time units passed. The pick flag is then reset so the next resume runs the normal
        // check.
        if (PhoneNumberFragement.mFavouitePick) {
            if (PhoneNumberFragement.timer != null) {
                PhoneNumberFragement.timer.cancel();
            }
            if (PhoneNumberFragement.mTimePassed > 5) {
                mIsForeGround = AppVisibilityStatus.isActivityVisible();
                if (!mIsForeGround) {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                    // Any open dialog is closed before the session check so it does not stay
                    // behind the verification screen.
                    new AppBackGroundSessionHandler().verifyUser(GenerateVoucherActivity.this, getResources().getString(R.string.class_label_generate_voucher));
                }
            }
            PhoneNumberFragement.mFavouitePick = false;
        } else {
            mIsForeGround = AppVisibilityStatus.isActivityVisible();
            if (!mIsForeGround) {
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
                new AppBackGroundSessionHandler().verifyUser(GenerateVoucherActivity.this, getResources().getString(R.string.class_label_generate_voucher));
            }
        }

        // This screen is marked as resumed only after the visibility check above, so that check
        // sees the state left by the previous pause.
        AppVisibilityStatus.activityResumed();
    }

    /**
     * Replays a voucher result that arrived while the screen was hidden or the session pop-up was
     * open, and clears the flag so it runs only once.
     */
    public void activityResumed() {
        if (mServicePaused) {
            mServicePaused = false;
            serviceSuccess();
        }
    }

    //Handle the Action bar
    private void handleActionbar() {
        Drawable upArrow = getResources().getDrawable(R.drawable.white_back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
        getSupportActionBar().setTitle(getResources().getString(R.string.class_label_alternate_cardless));
    }

    private void hideSoftKeyboard() {
        try {
            // The soft keyboard is hidden only when an EditText has focus. Failures are ignored.
            if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSubmitButton.getWindowToken(), 0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fields are checked in screen order and only the first failing one gets focus and a message.
     * The PAN match is tested only after every field is non-empty, and the IPIN is checked last.
     */
    private void doUserFieldValidation() {
        hideSoftKeyboard();
        if (mAmountEdit.getText().length() == 0) {
            showEditTextErrorMessage(mAmountEdit);
        } else if (!AppUtils.isNumeric(mAmountEdit.getText().toString().trim())) {
            AppUtils.showInvalidNumberError(mAmountEdit);
        } else if (mPhonenumberEdit.getText().length() == 0) {
            showEditTextErrorMessage(mPhonenumberEdit);
        } else if (mPanEnter.getText().length() == 0) {
            showEditTextErrorMessage(mPanEnter);
        } else if (mPanConfirm.getText().length() == 0) {
            showEditTextErrorMessage(mPanConfirm);
        } else if (mExpiryDateEnter.getText().length() == 0) {
            showEditTextErrorMessage(mExpiryDateEnter);
        } else if (!mPanConfirm.getText().toString().equals(mPanEnter.getText().toString())) {
            // When the two PANs differ, only the confirm field is cleared and refocused.
            useSameNumber(mPanConfirm);
        } else if (mIpinEdit.getText().length() == 0) {
            showEditTextErrorMessage(mIpinEdit);
        } else {
            // Typed PAN text replaces any value set earlier from the card list.
            mPanNumber = mPanEnter.getText().toString().trim();
            buttonSubmitAction();
        }
    }

    private void useSameNumber(EditText editText) {
        editText.requestFocus();
        editText.setText("");
        showUIMessage(getResources().getString(R.string.use_same_number_error));
    }

    //Fetch the working key first; the voucher request follows once it arrives
    private void buttonSubmitAction() {
        // A second submit while the key or voucher task still runs is ignored; executing a
        // running AsyncTask again would throw IllegalStateException.
        if (mWorkingKeyTask.getStatus() == AsyncTask.Status.RUNNING || mVoucherTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // While this flag is true, back() shows a warning instead of leaving the screen. It is
        // cleared when the request fails or shortly after the result is handled.
        mTransactionStarted = true;
        mTranAmountText = mAmountEdit.getText().toString().trim();
        mPhoneNumberText = mPhonenumberEdit.getText().toString().trim();
        cursorVisibleStatus(false);
        mProgressLayout.setVisibility(View.VISIBLE);
        // Executing an AsyncTask a second time throws, so a finished working-key task is swapped
        // for a new instance first.
        if (mWorkingKeyTask.getStatus() == AsyncTask.Status.FINISHED) {
            mWorkingKeyTask = new generateWorkingKeyAsynch();
        }
        mWorkingKeyTask.execute();
    }

    private void cursorVisibleStatus(Boolean aStatus) {
        mPhonenumberEdit.setCursorVisible(aStatus);
        mAmountEdit.setCursorVisible(aStatus);
        mPanEnter.setCursorVisible(aStatus);
        mPanConfirm.setCursorVisible(aStatus);
        mIpinEdit.setCursorVisible(aStatus);
    }

    private void showEditTextErrorMessage(EditText editText) {
        editText.requestFocus();
        showUIMessage(getResources().getString(R.string.edit_error));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Handles the back button click
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled entirely by back(). Returning false stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //Common method for back button and Action Bar back button click
    private void back() {
        // The first back press closes the custom keyboard. A later one leaves the screen only when
        // no transaction is running.
        if (mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.hideCustomKeyboard();
        } else if (mTransactionStarted) {
            Toast.makeText(mContext, getResources().getString(R.string.Warnning_msg), Toast.LENGTH_SHORT).show();
        } else {
            finish();
            // The exit slide direction depends on the language: English uses one side and every
            // other language uses the opposite side.
            if (mCurrentLang.equals("en")) {
                ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
            } else {
                ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
            }
        }
    }

    //handles the success status of server
    private void serviceSuccess() {
        if (NetworkInformation.isNetworkAvailable(mContext)) {
            mProgressLayout.setVisibility(View.GONE);
            // A null voucher means the request was never built, either because the network was
            // down or because construction threw; the server error is shown and the fields are
            // given back.
            if (mVoucherObj == null) {
                mTransactionStarted = false;
                cursorVisibleStatus(true);
                showUIMessage(getResources().getString(R.string.server_error_message));
                return;
            }
            // Only the approval code continues to the bill details screen. Any other code shows
            // the server's own message and re-enables the fields.
            if (mVoucherObj.mResponseCode.equals(getResources().getString(R.string.approval_code))) {
                Intent i = new Intent(this, BilldetailsActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("FROM_CLASS", mFromClass);
                mBundle.putParcelable("VOUCHER", mVoucherObj);
                i.putExtras(mBundle);
                startActivity(i);
                if (mCurrentLang.equals("en")) {
                    ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
                } else {
                    ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
                }
            } else {
                cursorVisibleStatus(true);
                showUIMessage(mVoucherObj.mResponseMessage);
            }
        } else {
            mProgressLayout.setVisibility(View.GONE);
            cursorVisibleStatus(true);
            showUIMessage(mContext.getResources().getString(R.string.no_network_label));
        }

        // The flag is cleared 100 ms after the result is handled, so back presses in that short
        // window still show the warning.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mTransactionStarted = false;
            }
        }, 100);

    }

    //Show the message
    private void showUIMessage(String aMessage) {
        try {
            mAlertDialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            View convertView = inflater.inflate(R.layout.currency_code_popup, null);
            TextView logOutMessage = convertView.findViewById(R.id.logout_message);
            logOutMessage.setText(aMessage);
            mAlertDialogBuilder.setView(convertView).setPositiveButton(mContext.getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            mAlertDialog = mAlertDialogBuilder.create();
            mAlertDialog.show();
            // The view is set again after show() to remove the dialog's default padding around the
            // custom layout.
            mAlertDialog.setView(convertView, 0, 0, 0, 0);
        } catch (Exception e) {

        }
    }

    /**
     * The context passed in must be this activity type, because it is cast directly.
     */
    public void doneClicked(Context context) {
        ((GenerateVoucherActivity) context).doUserFieldValidation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mPanListFragment instanceof IOnFocusListenable) {
            ((IOnFocusListenable) mPanListFragment).onWindowFocusChanged(hasFocus);
        }
        if (mPhoneNumberFragement instanceof IOnFocusListenable) {
            ((IOnFocusListenable) mPhoneNumberFragement).onWindowFocusChanged(hasFocus);
        }
        // Any change in window focus, gained or lost, closes the custom keyboard.
        mCustomKeyboard.hideCustomKeyboard();
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // A cancelled picker returns null data, which is ignored.
        if (data == null) {
            return;
        }
        switch (reqCode) {
            // Request code 0 is the contact picker result. Everything except digits is removed
            // from the number before it goes into the phone field.
            case (0):
                Uri contactData = data.getData();
                Cursor c = getContentResolver().query(contactData, null, null, null, null);
                // A pick that returns no row fills nothing in.
                if (c == null || !c.moveToFirst()) {
                    if (c != null) c.close();
                    break;
                }
                String num = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                c.close();
                num = num.replaceAll("[^0-9]", "");
                num = num.replaceAll("//s+", "");
                mPhonenumberEdit.setText(num);
                break;
        }
    }

    @Override
    public void viewFields(EditText mPanEnter, EditText mPanConfirm, EditText mExpiryDateEnter) {
        this.mPanEnter = mPanEnter;
        this.mPanConfirm = mPanConfirm;
        this.mExpiryDateEnter = mExpiryDateEnter;
    }

    /**
     * Called when a saved card is chosen. It fills both PAN fields with the same value so the
     * match check passes, and shows the expiry in display format.
     */
    @Override
    public void setValuesToEditField(String panNumber, String exp) {
        mPanNumber = panNumber;
        mExpDate = exp;
        mPanEnter.setText(mPanNumber);
        mPanConfirm.setText(mPanNumber);
        mExpiryDateEnter.setText(new AppUtils(getApplicationContext()).getFormattedExpDate(exp));
    }

    @Override
    public void attachView(EditText mPhonenumberEdit) {
        this.mPhonenumberEdit = mPhonenumberEdit;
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

    //Generate Voucher AsyncTask
    private class GenarateVoucherTask extends AsyncTask<Void, Void, String[]> {

        private GenarateVoucherTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            try {
                // The previous voucher is cleared first, so a request that throws or is skipped
                // never shows an earlier voucher as this one's.
                mVoucherObj = null;
                if (NetworkInformation.isNetworkAvailable(mContext)) {
                    // The PIN block and "00" are sent together with the same UUID that was used to
                    // build that block.
                    mVoucherObj = new GenerateVoucher(mContext, mPanNumber, mExpDate, mTranAmountText, mEncryptedPin, "00", oldUUID, mPhoneNumberText);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            mIsForeGround = AppVisibilityStatus.isActivityVisible();
            // The result is shown only while this screen is visible and no session pop-up is open;
            // otherwise it is parked in mServicePaused and replayed by activityResumed.
            if (mIsForeGround && (AppBackGroundSessionHandler.mSessionPopUp == null || !AppBackGroundSessionHandler.mSessionPopUp.isShowing())) {
                serviceSuccess();
            } else {
                mServicePaused = true;
            }
            super.onPostExecute(result);
        }
    }

    //AsyncTask for get working key
    private class generateWorkingKeyAsynch extends AsyncTask<Void, Void, String[]> {

        private generateWorkingKeyAsynch() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String[] doInBackground(Void... voids) {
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
                // The voucher request goes out only with a non-null key and status 0; any other
                // result ends the transaction here and re-enables input.
                if (mWorkingKeyObj.mWorkingKey != null && mWorkingKeyObj.mStatusCode == 0) {
                    RSAEncrypt mRSAEncryptObj = new RSAEncrypt();
                    oldUUID = UUID.randomUUID().toString();
                    // A fresh UUID is made for every attempt and used both to build the PIN block
                    // and as the voucher request's identifier, so both carry the same value.
                    mEncryptedPin = mRSAEncryptObj.getIPINBlock(mIpinEdit.getText().toString(), mWorkingKeyObj.mWorkingKey, oldUUID);
                    // An AsyncTask instance can be executed only once, so a finished one is
                    // replaced before running again.
                    if (mVoucherTask.getStatus() == AsyncTask.Status.FINISHED) {
                        mVoucherTask = new GenarateVoucherTask();
                    }
                    // The voucher task reads oldUUID, mEncryptedPin and the amount, phone and PAN
                    // fields, so they must all be set before this call.
                    mVoucherTask.execute();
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
}
