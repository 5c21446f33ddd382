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
import com.dordelin.model.BillPayment;
import com.dordelin.model.WorkingKey;
import com.dordelin.netconnect.NetworkInformation;
import com.dordelin.values.AppUtils;

import java.util.UUID;

public class BillPaymentAndTopUpActivity extends AppCompatActivity 
implements PanListFragment.OnFragmentInteractionListener,  PhoneNumberFragement.OnPhoneFragmentInteractionListener{


    private Toolbar mToolbar;
    private Spinner mOperatorSelectionSpinner;
    private OperatorIdAdapter mOperatorIdAdapter;
    private EditText mTransactionAmount,mIpinEdit, mPhoneNumberEdit;
    private EditText mPanEnter,mPanConfirm, mExpiryDateEnter;
    private Button  mSubmitButton;
    private String mEncryptedPin,mPanNumber, mExpDate, mTranAmountText, mPhoneNumberText;
    private CustomKeyboard mCustomKeyboard;
    private String mFromClass;
    private AlertDialog mAlertDialog;
    private AlertDialog.Builder mAlertDialogBuilder;
    private Context mContext;
    private WorkingKey mWorkingKeyObj;
    private BillPayment mPaymentObj;
    private String mCurrentLang;
    private Boolean mIsForeGround = true;
    private generateWorkingKeyAsynch mWorkingKeyTask;
    private BillpaymentTask mPaymentTask;
    private Boolean mTransactionStarted = false, mServicePaused = false;
    private int mOperatorId;
    private LinearLayout mProgressLayout;
    private PanListFragment mPanListFragment;
    private PhoneNumberFragement mPhoneNumberFragement;
    private static BillPaymentAndTopUpActivity mBillPaymentActivity;
    private String oldUUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d("CURRENT_ACTIVITY: ",this.getClass().getSimpleName());
        setContentView(R.layout.activity_bill_payment);
        AppVisibilityStatus.activityResumed();
        mBillPaymentActivity = BillPaymentAndTopUpActivity.this;
        mExpDate = new AppUtils(BillPaymentAndTopUpActivity.this).getUserExpiryDate();
        mToolbar = (Toolbar) findViewById(R.id.toolbarInclude);
        mTransactionAmount = (EditText) findViewById(R.id.transaction_amount_edit);
        mIpinEdit = (EditText) findViewById(R.id.ipin_edit);
        mSubmitButton = (Button) findViewById(R.id.submit_button);
        mOperatorSelectionSpinner = (Spinner) findViewById(R.id.operator_id_spinner);
        mProgressLayout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        
        setSupportActionBar(mToolbar);
        mPhoneNumberFragement= PhoneNumberFragement.newInstance(BillPaymentAndTopUpActivity.this);
        (getFragmentManager().beginTransaction()).replace(R.id.phone_number_include,mPhoneNumberFragement).commitAllowingStateLoss();
        mPanListFragment = PanListFragment.newInstance();
        (getFragmentManager().beginTransaction()).replace(R.id.pan_field,mPanListFragment).commitAllowingStateLoss();
        mCustomKeyboard = new CustomKeyboard(this,R.id.keyboardview,R.xml.keyboard);
        mContext = BillPaymentAndTopUpActivity.this;
        mCurrentLang = new AppUtils(BillPaymentAndTopUpActivity.this).getLanguage();
        mPaymentTask = new BillpaymentTask();
        mWorkingKeyTask = new generateWorkingKeyAsynch();

        mCustomKeyboard.registerEditText(R.id.ipin_edit,mContext,"BillPaymentAndTopUpActivity");
       

        mSubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCustomKeyboard.CustomKeyboardDone();
            }
        });
              
        mIpinEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    doUserFieldValidation();
                }
                return false;
            }
        });

        getBundleValue();
    }


    /**
     * Returns the last created instance, which is set in onCreate. It is never cleared, so it can
     * point to a destroyed activity.
     */
    public static  BillPaymentAndTopUpActivity getInstance() {
        return mBillPaymentActivity;
    }

    private void getBundleValue() {
        mFromClass = getIntent().getExtras().getString("FROM_CLASS");
        handleActionbar();
        fontSetting();
    }

    private void fontSetting() {
        Typeface mCustomFont =new FontSettings().setFonts(BillPaymentAndTopUpActivity.this, "Light");
        mSubmitButton.setTypeface(mCustomFont);
        mIpinEdit.setTypeface(mCustomFont);
        mTransactionAmount.setTypeface(mCustomFont);
        spinnerSettings();
    }

    private void spinnerSettings() {
        mOperatorIdAdapter = new OperatorIdAdapter(mContext,"");
        mOperatorSelectionSpinner.setAdapter(mOperatorIdAdapter);
        mOperatorSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View view,
                                       int position, long id) {

                // The raw spinner position is stored; position 0 counts as "nothing selected" in
                // doUserFieldValidation and in getPayeeID.
                mOperatorId = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    public void onResume()
    {
        super.onResume();
        handleActionbar();
        hideSoftKeyboard();
        // A contact or favourite pick leaves the app for a short time. The background-session
        // check runs only when that pick took more than 5 (mTimePassed) units. The pick timer is
        // cancelled first, and the flag is cleared so that the next resume uses the normal check.
        if(PhoneNumberFragement.mFavouitePick) {
            if (PhoneNumberFragement.timer != null) {
                PhoneNumberFragement.timer.cancel();
            }

            if ((PhoneNumberFragement.mTimePassed > 5)) {
                mIsForeGround = AppVisibilityStatus.isActivityVisible();
                if (!mIsForeGround) {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                    new AppBackGroundSessionHandler().verifyUser(BillPaymentAndTopUpActivity.this, BillPaymentAndTopUpActivity.this.getResources().getString(R.string.class_label_bill_payment));
                }
            }
            PhoneNumberFragement.mFavouitePick = false;
        }

        else
        {
            // A normal resume: if the app was not visible, an open dialog is dismissed and the
            // user is re-verified. AppVisibilityStatus.activityResumed() is called only after this
            // check, so the check sees the state from before the resume.
            mIsForeGround = AppVisibilityStatus.isActivityVisible();
            if (!mIsForeGround)
            {
                if(mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
                new AppBackGroundSessionHandler().verifyUser(BillPaymentAndTopUpActivity.this, BillPaymentAndTopUpActivity.this.getResources().getString(R.string.class_label_bill_payment));
            }
        }
        AppVisibilityStatus.activityResumed();
    }

    /**
     * Replays a payment result that was held back while the activity was hidden. The flag is
     * cleared before serviceSuccess() so that the result is shown only once.
     */
    public void activityResumed()
    {
        if(mServicePaused)
        {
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
     * Maps the spinner position to a payee id string: 1, 2 and 3 select an operator, and the
     * screen label picks the bill-payment or top-up set. Any label other than top-up falls back to
     * the bill-payment ids. Position 0 or a position above 3 gives null. doUserFieldValidation
     * already rejects 0.
     */
    private String getPayeeID(int position) {
        System.out.println(" the mode : "+position);
        if(mFromClass.equals(getResources().getString(R.string.class_label_bill_payment))){
            if(position == 1){
                return getResources().getString(R.string.payee_id_mtn_bill_payment);
            }else if(position == 2){
                return getResources().getString(R.string.payee_id_zain_bill_payment);
            }else if(position == 3){
                return getResources().getString(R.string.payee_id_sudani_bill_payment);
            }
        }else if(mFromClass.equals(getResources().getString(R.string.class_label_mobile_top_up))){
            if(position == 1){
                return getResources().getString(R.string.payee_id_mtn_top_up);
            }else if(position == 2){
                return getResources().getString(R.string.payee_id_zain_top_up);
            }else if(position == 3){
                return getResources().getString(R.string.payee_id_sudani_top_up);
            }
        }else {
            if(position == 1){
                return getResources().getString(R.string.payee_id_mtn_bill_payment);
            }else if(position == 2){
                return getResources().getString(R.string.payee_id_zain_bill_payment);
            }else if(position == 3){
                return getResources().getString(R.string.payee_id_sudani_bill_payment);
            }
        }
        return null;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (mPanListFragment instanceof IOnFocusListenable) {
            ((IOnFocusListenable) mPanListFragment).onWindowFocusChanged(hasFocus);
        }
        if (mPhoneNumberFragement instanceof IOnFocusListenable) {
            ((IOnFocusListenable) mPhoneNumberFragement).onWindowFocusChanged(hasFocus);
        }
        mCustomKeyboard.hideCustomKeyboard();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }

        switch(requestCode) {

            case 0:

                // Request code 0 returns a contact. All non-digit characters are stripped from the
                // number, so "+1 (555) 010" becomes "1555010". A pick that returns no row fills
                // nothing in.
                Uri contactData = data.getData();
                Cursor c =  getContentResolver().query(contactData, null, null, null, null);
                if (c == null || !c.moveToFirst()) {
                    if (c != null) c.close();
                    break;
                }
                String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                c.close();
                number = number.replaceAll("[^0-9]", "");
                number = number.replaceAll("//s+","");

                mPhoneNumberEdit.setText(number);

                PhoneNumberFragement.mFavouitePick = false;
                break;

        }

    }

    //Hide Soft Keyboard
    private void hideSoftKeyboard() {

        try{
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus() may be null when no view has focus. The exception is swallowed, so
            // the call then does nothing.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }catch(Exception e){}
    }


    /**
     * Checks run in a fixed order and stop at the first failure, which gets focus and an error
     * message. The PAN confirmation check comes after all emptiness checks, and a mismatch clears
     * only the confirm field. The operator check is first and shows a Toast instead of a dialog.
     */
    private void doUserFieldValidation() {

        PhoneNumberFragement.mFavouitePick = false;

        hideSoftKeyboard();
        if (mOperatorId == 0)
        {
            Toast.makeText(mContext, getResources().getString(R.string.spinner_error), Toast.LENGTH_LONG).show();
        }
        else if (mTransactionAmount.getText().length() == 0)
        {
            showEditTextErrorMessage(mTransactionAmount);
        }
        else if (!AppUtils.isNumeric(mTransactionAmount.getText().toString().trim())) {
            AppUtils.showInvalidNumberError(mTransactionAmount);
        }
        else if (mPhoneNumberEdit.getText().length() == 0)
        {
            showEditTextErrorMessage(mPhoneNumberEdit);
        }
        else if (mPanEnter.getText().length() == 0)
        {
            showEditTextErrorMessage(mPanEnter);
        }
        else if (mPanConfirm.getText().length() == 0)
        {
            showEditTextErrorMessage(mPanConfirm);
        }
        else if (mExpiryDateEnter.getText().length() == 0)
        {
            showEditTextErrorMessage(mExpiryDateEnter);
        }
        else if (!mPanConfirm.getText().toString().equals(mPanEnter.getText().toString()))
        {
            useSameNumber(mPanConfirm);
        }
        else if (mIpinEdit.getText().length() == 0)
        {
            showEditTextErrorMessage(mIpinEdit);
        }

        else
        {
            // The PAN, amount and phone number are read into fields here because the background
            // tasks read those fields later instead of the views. The PIN is read from its view
            // only once the key arrives.
            mProgressLayout.setVisibility(View.VISIBLE);
            mPanNumber = mPanEnter.getText().toString().trim();
            mTranAmountText = mTransactionAmount.getText().toString().trim();
            mPhoneNumberText = mPhoneNumberEdit.getText().toString().trim();

            cursorVisibleStatus(false);
            buttonSubmitAction();

        }
    }

    private void cursorVisibleStatus(Boolean visibleStatus) {

       mPhoneNumberEdit.setCursorVisible(visibleStatus);
        mPanEnter.setCursorVisible(visibleStatus);
        mPanConfirm.setCursorVisible(visibleStatus);
        mTransactionAmount.setCursorVisible(visibleStatus);
        mIpinEdit.setCursorVisible(visibleStatus);
    }

    private void useSameNumber(EditText mEditView)
    {
        mProgressLayout.setVisibility(View.GONE);
        mEditView.requestFocus();
        mEditView.setText("");
        showUIMessage(getResources().getString(R.string.use_same_number_error));
    }

    private void showEditTextErrorMessage(EditText mEditView)
    {
        mProgressLayout.setVisibility(View.GONE);
        mEditView.requestFocus();
        showUIMessage(getResources().getString(R.string.edit_error));
    }

    private void buttonSubmitAction() {
        // A second submit while the key or payment task still runs is ignored; executing a
        // running AsyncTask again would throw IllegalStateException.
        if (mWorkingKeyTask.getStatus() == AsyncTask.Status.RUNNING || mPaymentTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        mTransactionStarted = true;
        // An AsyncTask instance can run only once, so a finished task is swapped for a new one
        // before execute().
        if (mWorkingKeyTask.getStatus() == AsyncTask.Status.FINISHED) {
            mWorkingKeyTask = new generateWorkingKeyAsynch();
        }
        mWorkingKeyTask.execute();
    }

    private class generateWorkingKeyAsynch extends AsyncTask<Void,Void, String[]>
    {
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                    mWorkingKeyObj = new WorkingKey( mContext,getResources().getString(R.string.app_application_id),mFromClass );
                } catch (Exception e) {
                    e.printStackTrace();
                } 

            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (NetworkInformation.isNetworkAvailable(mContext))
            {
                // mWorkingKeyObj is set only in doInBackground. If the WorkingKey constructor
                // threw there, the field may still be null at this point. A key is used only when
                // status code 0 comes with a non-null key.
                if (mWorkingKeyObj.mWorkingKey != null && mWorkingKeyObj.mStatusCode == 0)
                {
                    RSAEncrypt mRsaEncObj = new RSAEncrypt();
                    // The UUID made here is passed both into the PIN block and into the
                    // BillPayment request, so the two must share this one value; a new UUID is
                    // drawn for every submit.
                    oldUUID = UUID.randomUUID().toString();
                    mEncryptedPin = mRsaEncObj.getIPINBlock(mIpinEdit.getText().toString(),mWorkingKeyObj.mWorkingKey, oldUUID);
                    // Same single-use rule as the working-key task: a finished BillpaymentTask is
                    // replaced before it is started.
                    if (mPaymentTask.getStatus() == Status.FINISHED)
                    {
                        mPaymentTask = new BillpaymentTask();
                    }
                    mPaymentTask.execute();
                }
                else
                {
                    mTransactionStarted = false;
                    mProgressLayout.setVisibility(View.GONE);
                    cursorVisibleStatus(true);
                    showUIMessage(mContext.getResources().getString(R.string.server_error_message));
                }
            }
            else
            {
                mTransactionStarted = false;
                mProgressLayout.setVisibility(View.GONE);
                cursorVisibleStatus(true);
                showUIMessage(mContext.getResources().getString(R.string.no_network_label));
            }

            super.onPostExecute(result);
        }
    }

    private class BillpaymentTask extends AsyncTask<Void,Void, String[]>
    {
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // The previous payment is cleared first, so a request that throws or is skipped
                // never shows an earlier payment as this one's.
                mPaymentObj = null;
                if (NetworkInformation.isNetworkAvailable(mContext))
                {
                    
                    mPaymentObj = new BillPayment(mContext, mPanNumber, mExpDate, mTranAmountText,  mEncryptedPin, getPayeeID(mOperatorId), getResources().getString(R.string.payment_info_phone)+"="+mPhoneNumberText, "00", oldUUID);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {

            mIsForeGround = AppVisibilityStatus.isActivityVisible();

            // If the activity is not visible, or the session pop-up is showing, the result is held
            // back by setting mServicePaused; activityResumed() later replays serviceSuccess().
            // Without this, the result dialog or the next screen would open behind the session
            // check.
            if (!mIsForeGround || AppBackGroundSessionHandler.mSessionPopUp != null && AppBackGroundSessionHandler.mSessionPopUp.isShowing()) {
                mServicePaused = true;
            }
            else
            {
                serviceSuccess();
            }
            super.onPostExecute(result);
        }
    }

    private void serviceSuccess() {

        if (NetworkInformation.isNetworkAvailable(mContext))
        {

            mProgressLayout.setVisibility(View.GONE);

            // mPaymentObj stays null when the network was gone during the request or the
            // BillPayment constructor threw. In that case the server error is shown and the
            // fields are given back.
            if(mPaymentObj == null) {
                mTransactionStarted = false;
                cursorVisibleStatus(true);
                showUIMessage(mContext.getResources().getString(R.string.server_error_message));
                return;
            }

            // Only a response code equal to the approval_code string opens the details screen;
            // every other code shows the server's response message and gives the fields back to
            // the user.
            if (mPaymentObj.mResponseCode.equals(getResources().getString(R.string.approval_code)))
            {
                Intent billDetailsIntent = new Intent(BillPaymentAndTopUpActivity.this,BilldetailsActivity.class);
                Bundle mBundleobj = new Bundle();
                mBundleobj.putString("FROM_CLASS",mFromClass);
                mBundleobj.putParcelable("PAYMENT",mPaymentObj);
                billDetailsIntent.putExtras(mBundleobj);
                startActivity(billDetailsIntent);
                if(mCurrentLang.equals("en")){
                    ((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
                }else{
                    ((Activity)mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
                }

            }
            else
            {
                cursorVisibleStatus(true);
                showUIMessage(mPaymentObj.mResponseMessage);
            }
        }
        else
        {
            cursorVisibleStatus(true);
            mProgressLayout.setVisibility(View.GONE);
            showUIMessage(mContext.getResources().getString(R.string.no_network_label));
        }

        // mTransactionStarted is cleared 100 ms after the outcome is handled, not at once; until
        // then back() shows a warning and does not close the screen.
        new Handler().postDelayed(new Runnable() {
            public void run()
            {
                mTransactionStarted = false;
            }
        }, 100);
    }

    private void showUIMessage(String mMessage)
    {
        try {
            mAlertDialogBuilder = new AlertDialog.Builder( (BillPaymentAndTopUpActivity.this));
            View promptsView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.currency_code_popup, null);
            TextView content = (TextView)promptsView.findViewById(R.id.logout_message);
            content.setText(mMessage);
            mAlertDialogBuilder.setView(promptsView)
                    .setPositiveButton(mContext.getResources().getString(R.string.ok_label),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id)
                                {
                                }
                            });
            mAlertDialog = mAlertDialogBuilder.create();
            mAlertDialog.show();
            // setView is called again after show() with zero padding, so the custom layout fills
            // the dialog with no inner spacing. Any exception while building the dialog is
            // swallowed, and no message appears.
            mAlertDialog.setView(promptsView, 0, 0, 0, 0);
        }catch (Exception e){}
    }
    
    /**
     * Entry point for the custom keyboard's done key. The given context must be this activity, or
     * the cast fails.
     */
    public void doneClicked(Context mContext)
    {
        ((BillPaymentAndTopUpActivity)mContext).doUserFieldValidation();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {

            case android.R.id.home:
                back();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                 back();
                // Returning false after back() means the default back handling is not consumed
                // here; back() chooses between hiding the keyboard, warning and finishing.
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }
    
    private void back() {

        if(mCustomKeyboard.isCustomKeyboardVisible())
        {
            mCustomKeyboard.hideCustomKeyboard();
        }
        else
        {
            // Leaving is blocked while a transaction is in flight, so the user stays until the
            // result or error is handled.
            if(mTransactionStarted){
                Toast.makeText(mContext, getResources().getString(R.string.Warnning_msg), Toast.LENGTH_SHORT).show();
            }
            else {
                finish();
                // The exit animation mirrors the entry animation in serviceSuccess: English slides
                // one way and other languages slide the other way, which suits right-to-left
                // layouts.
                if(mCurrentLang.equals("en")){
                    ((Activity)mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
                }else{
                    ((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
                }
            }
        }
    }


    /**
     * Called by PanListFragment to hand over its fields. mPanEnter, mPanConfirm and
     * mExpiryDateEnter stay null until this runs, and validation uses them.
     */
    @Override
    public void viewFields(EditText mPanEnter, EditText mPanConfirm, EditText mExpiryDateEnter)
    {

        this.mPanEnter =mPanEnter;
        this.mPanConfirm = mPanConfirm;
        this.mExpiryDateEnter= mExpiryDateEnter;
    }

    @Override
    public void setValuesToEditField(String mPanNumber, String mExpDate) {
        this.mPanNumber = mPanNumber;
        this.mExpDate= mExpDate;

        mPanEnter.setText(mPanNumber);
        mPanConfirm.setText(this.mPanNumber);
        mExpiryDateEnter.setText(new AppUtils(getApplicationContext()).getFormattedExpDate(mExpDate));
    }

    /**
     * Called by the phone fragment. mPhoneNumberEdit is null until then, and both onActivityResult
     * and validation write to it or read it.
     */
    @Override
    public void attachView(EditText mPhoneNumberEdit) {
        this.mPhoneNumberEdit= mPhoneNumberEdit;
    }

    @Override
    public void setExpDate(String mExpDate) {
        this.mExpDate = mExpDate;
    }

    @Override
    public void hideKeyBoardView() {
        if(mCustomKeyboard.isCustomKeyboardVisible())
        {
            mCustomKeyboard.hideCustomKeyboard();
        }
        hideSoftKeyboard();
    }
}
