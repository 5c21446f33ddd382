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
import com.dordelin.fragment.CardNumberFragement;
import com.dordelin.fragment.PanListFragment;
import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.fragment.interfaceHelper.IOnFocusListenable;
import com.dordelin.model.CardTransfer;
import com.dordelin.model.WorkingKey;
import com.dordelin.netconnect.NetworkInformation;
import com.dordelin.values.AppUtils;

import java.util.UUID;

/**
 * Screen for a card-to-card transfer. A submit runs two background steps in order: fetch a working
 * key, then encrypt the IPIN with it and call the transfer service. The result is shown only while
 * the screen is visible.
 */
public class CardTransferActivity extends AppCompatActivity implements
        PanListFragment.OnFragmentInteractionListener,
        CardNumberFragement.OnCardFragmentInteractionListener {

    private Toolbar mToolbar;
    private PanListFragment mPanListFragment;
    private EditText mPanConfirm, mExpiryDateEnter, mPanEnter;
    private CardNumberFragement mCardNumberFragement;
    private String mExpDate;
    private Context mContext;
    private WorkingKey mWorkingKeyObj;
    private String mPanNumber;
    private Button mSubmitButton;
    private EditText mTransactionCurrencyEdit, mTransactionAmountEdit, mToCardEdit, mConfirmToCardEdit, mIpinEdit;
    private String mFromClass;
    private String mTransAmountText, oldUUID;
    private String mToCardText;
    private String mEncryptedPin;
    private CustomKeyboard mCustomKeyboard;
    private AlertDialog.Builder mAlertDialogBuilder;
    private AlertDialog mAlertDialog;
    private Boolean mTransactionStarted = false;
    private LinearLayout mProgressLayout;
    private generateWorkingKeyAsynch mWorkingKeyTask;
    private CardTransferTask mTransferTask;
    private CardTransfer mCardObj;
    private String mCurrentLang;
    private Boolean mIsForeGround = true;
    /**
     * Holds the most recently created instance so other classes can reach it through
     * getInstance().
     */
    private static CardTransferActivity mCardTransferActivity;
    private Boolean mServicePaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CURRENT_ACTIVITY: ", getClass().getSimpleName());
        setContentView(R.layout.activity_card_transfer);
        AppVisibilityStatus.activityResumed();
        mExpDate = new AppUtils(this).getUserExpiryDate();
        mToolbar = (Toolbar) findViewById(R.id.toolbarInclude);
        mTransactionCurrencyEdit = (EditText) findViewById(R.id.currency_code_edit);
        mTransactionAmountEdit = (EditText) findViewById(R.id.transaction_amount_edit);
        mTransactionAmountEdit.requestFocus();
        mProgressLayout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        mIpinEdit = (EditText) findViewById(R.id.ipin_edit);
        mSubmitButton = (Button) findViewById(R.id.submit_button);
        // The currency is fixed and the field is disabled, so the empty-currency check in
        // validation always passes.
        mTransactionCurrencyEdit.setText("SDG");
        mTransactionCurrencyEdit.setEnabled(false);
        setSupportActionBar(mToolbar);
        mPanListFragment = PanListFragment.newInstance();
        // commitAllowingStateLoss lets the fragment swap go ahead even if state has already been
        // saved.
        getFragmentManager().beginTransaction().replace(R.id.pan_field, mPanListFragment).commitAllowingStateLoss();
        // The fragments call back through viewFields and attachView to hand over their EditTexts.
        // The PAN, expiry and to-card fields stay null until those callbacks run.
        mCardNumberFragement = CardNumberFragement.newInstance(this);
        getFragmentManager().beginTransaction().replace(R.id.to_card_include, mCardNumberFragement).commitAllowingStateLoss();
        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview, R.xml.keyboard);
        mContext = this;
        mCurrentLang = new AppUtils(this).getLanguage();
        mWorkingKeyTask = new generateWorkingKeyAsynch();
        mTransferTask = new CardTransferTask();
        mCardTransferActivity = this;

        // The IPIN field uses the custom keyboard. The submit button only closes that keyboard,
        // and validation is started through doneClicked or the IME "done" action.
        mCustomKeyboard.registerEditText(R.id.ipin_edit, mContext, "CardTransferActivity");
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        getBundleValue();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mPanListFragment instanceof IOnFocusListenable) {
            mPanListFragment.onWindowFocusChanged(hasFocus);
        }
        if (mCardNumberFragement instanceof IOnFocusListenable) {
            mCardNumberFragement.onWindowFocusChanged(hasFocus);
        }
        mCustomKeyboard.hideCustomKeyboard();
    }


    @Override
    protected void onActivityResult(int RequestedCode, int ResultCode, Intent data) {
        super.onActivityResult(RequestedCode, ResultCode, data);
        // A cancelled pick returns no data, so there is nothing to fill in.
        if (data == null) {
            return;
        }

        // Request code 0 is the contact pick. Its number is copied into both the to-card field and
        // its confirmation, so the two always match.
        if (RequestedCode == 0) {
            Uri contactData = data.getData();
            Cursor c = getContentResolver().query(contactData, null, null, null, null);
            // A pick that returns no row fills nothing in.
            if (c == null || !c.moveToFirst()) {
                if (c != null) c.close();
                return;
            }

            String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            c.close();
            // Strips every non-digit, for example "+249 91-234" becomes "24991234".
            number = number.replaceAll("[^0-9]", "");
            number = number.replaceAll("//s+", "");
            mToCardEdit.setText(number);
            mConfirmToCardEdit.setText(number);
            CardNumberFragement.mFavouitePick = false;
        }
    }

    /**
     * Returns the last instance created in onCreate, or null if none has been created yet.
     */
    public static CardTransferActivity getInstance() {
        return mCardTransferActivity;
    }


    private void handleActionbar() {
        Drawable upArrow = getResources().getDrawable(R.drawable.white_back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
        getSupportActionBar().setTitle(mFromClass);
    }

    private void getBundleValue() {
        Bundle bundle = getIntent().getExtras();
        mFromClass = bundle.getString("FROM_CLASS");
        fontSetting();
    }

    private void fontSetting() {
        Typeface fontInfo = new FontSettings().setFonts(this, "Light");
        mSubmitButton.setTypeface(fontInfo);
        mTransactionCurrencyEdit.setTypeface(fontInfo);
        mTransactionAmountEdit.setTypeface(fontInfo);
        mIpinEdit.setTypeface(fontInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        handleActionbar();
        hideSoftKeyboard();
        // A favourite pick sends the user away briefly. The session is re-verified only if the
        // pick took more than 5 units on the fragment's timer and the app was not visible.
        if (CardNumberFragement.mFavouitePick) {
            if (CardNumberFragement.timer != null) {
                CardNumberFragement.timer.cancel();
            }
            if (CardNumberFragement.mTimePassed > 5) {
                // The assignment inside the condition also updates mIsForeGround for later use.
                if (!(mIsForeGround = AppVisibilityStatus.isActivityVisible())) {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                    // Any open message dialog is dismissed first so it does not sit over the
                    // verification flow.
                    new AppBackGroundSessionHandler().verifyUser(this, getResources().getString(R.string.class_label_card_transfer));
                }
            }
            CardNumberFragement.mFavouitePick = false;
        } else {
            if (!(mIsForeGround = AppVisibilityStatus.isActivityVisible())) {
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
                new AppBackGroundSessionHandler().verifyUser(this, getResources().getString(R.string.class_label_card_transfer));
            }
        }
        // This runs after the visibility check, so the check above sees the state from before this
        // resume.
        AppVisibilityStatus.activityResumed();
    }

    /**
     * Replays a transfer result that arrived while the screen was hidden or a session pop-up was
     * showing. The flag is cleared first so the result is shown only once.
     */
    public void activityResumed() {
        if (mServicePaused) {
            mServicePaused = false;
            serviceSuccess();
        }
    }

    /**
     * Any failure here is ignored, for example when no view has focus.
     */
    private void hideSoftKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * The checks run in order and only the first failing field is reported. The source PAN must
     * match its confirmation and must differ from the destination card.
     */
    private void doUserFieldValidation() {
        CardNumberFragement.mFavouitePick = false;
        hideSoftKeyboard();
        if (mTransactionCurrencyEdit.getText().length() == 0) {
            showEditTextErrorMessage(mTransactionCurrencyEdit);
        } else if (mTransactionAmountEdit.getText().length() == 0) {
            showEditTextErrorMessage(mTransactionAmountEdit);
        } else if (!AppUtils.isNumeric(mTransactionAmountEdit.getText().toString().trim())) {
            AppUtils.showInvalidNumberError(mTransactionAmountEdit);
        } else if (mToCardEdit.getText().length() == 0) {
            showEditTextErrorMessage(mToCardEdit);
        } else if (mConfirmToCardEdit.getText().length() == 0) {
            showEditTextErrorMessage(mConfirmToCardEdit);
        } else if (!mToCardEdit.getText().toString().equals(mConfirmToCardEdit.getText().toString())) {
            showUseSameCardNumber(mConfirmToCardEdit);
        } else if (mPanEnter.getText().length() == 0) {
            showEditTextErrorMessage(mPanEnter);
        } else if (mPanConfirm.getText().length() == 0) {
            showEditTextErrorMessage(mPanConfirm);
        } else if (mExpiryDateEnter.getText().length() == 0) {
            showEditTextErrorMessage(mExpiryDateEnter);
        } else if (!mPanConfirm.getText().toString().equals(mPanEnter.getText().toString())) {
            useSameNumber(mPanConfirm);
        } else if (mPanEnter.getText().toString().equals(mToCardEdit.getText().toString())) {
            showSameTextErrorMessage(mToCardEdit);
        } else if (mIpinEdit.getText().length() == 0) {
            showEditTextErrorMessage(mIpinEdit);
        } else {
            // The PAN is captured from the field here, replacing any value set earlier by
            // setValuesToEditField.
            mPanNumber = mPanEnter.getText().toString().trim();
            buttonSubmitAction();
        }
    }

    private void cursorVisibleStatus(Boolean flag) {
        mTransactionAmountEdit.setCursorVisible(flag);
        mToCardEdit.setCursorVisible(flag);
        mConfirmToCardEdit.setCursorVisible(flag);
        mPanEnter.setCursorVisible(flag);
        mPanConfirm.setCursorVisible(flag);
        mIpinEdit.setCursorVisible(flag);
    }

    private void useSameNumber(EditText editText) {
        editText.requestFocus();
        editText.setText("");
        showUIMessage(getResources().getString(R.string.use_same_number_error));
    }

    private void buttonSubmitAction() {
        // A second submit while the key or transfer task still runs is ignored; executing a
        // running AsyncTask again would throw IllegalStateException.
        if (mWorkingKeyTask.getStatus() == AsyncTask.Status.RUNNING || mTransferTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // While this flag is true, back() shows a warning instead of closing the screen.
        mTransactionStarted = true;
        mProgressLayout.setVisibility(View.VISIBLE);
        mTransAmountText = mTransactionAmountEdit.getText().toString().trim();
        mToCardText = mToCardEdit.getText().toString().trim();
        cursorVisibleStatus(false);
        // An AsyncTask instance can execute only once, so a finished one is replaced before
        // running again.
        if (mWorkingKeyTask.getStatus() == AsyncTask.Status.FINISHED) {
            mWorkingKeyTask = new generateWorkingKeyAsynch();
        }
        mWorkingKeyTask.execute();//For Working key

    }

    /**
     * Handles the transfer result on the UI thread. The network is checked again here, so a
     * connection lost after the call shows the no-network message.
     */
    private void serviceSuccess() {
        if (NetworkInformation.isNetworkAvailable(mContext)) {
            mProgressLayout.setVisibility(View.GONE);
            // mCardObj stays null when the background call was skipped or threw. In that case the
            // server error is shown and the fields are given back.
            if (mCardObj == null) {
                mTransactionStarted = false;
                cursorVisibleStatus(true);
                showUIMessage(getResources().getString(R.string.server_error_message));
                return;
            }
            if (mCardObj.mResponseCode.equals(getResources().getString(R.string.approval_code)) ||
                    mCardObj.mResponseCode.equals(getResources().getString(R.string.approval_code))) {
                Intent bilDetailsIntent = new Intent(CardTransferActivity.this, BilldetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("FROM_CLASS", mFromClass);
                bundle.putParcelable("CARDTRANSFER", mCardObj);
                bilDetailsIntent.putExtras(bundle);
                startActivity(bilDetailsIntent);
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
        // The started flag is cleared 100 ms after the result is handled, so back stays blocked
        // until then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mTransactionStarted = false;
            }
        }, 100);
    }


    private class CardTransferTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // The previous result is cleared first, so a call that throws or is skipped never
                // shows an earlier transfer as this one's.
                mCardObj = null;
                if (NetworkInformation.isNetworkAvailable(mContext)) {
                    // Both account-type arguments use index 0 of from_to_account_types_values.
                    // oldUUID must be the same value that was used to build the IPIN block.
                    mCardObj = new CardTransfer(mContext, mPanNumber, mExpDate, mTransAmountText,
                            mToCardText, mEncryptedPin, getAccountTypeValue(0), getAccountTypeValue(0), oldUUID, "cardTransfer");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // The result is deferred when the screen is hidden or a session pop-up is showing.
            // activityResumed() delivers it later.
            mIsForeGround = AppVisibilityStatus.isActivityVisible();
            if (mIsForeGround && (AppBackGroundSessionHandler.mSessionPopUp == null ||
                    !AppBackGroundSessionHandler.mSessionPopUp.isShowing())) {
                serviceSuccess();
            } else {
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
        protected String[] doInBackground(Void... params) {
            try {
                // Any exception here is only logged. mWorkingKeyObj may then keep its previous
                // value or stay null.
                mWorkingKeyObj = new WorkingKey(mContext, getResources().getString(R.string.app_application_id), mFromClass);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (NetworkInformation.isNetworkAvailable(mContext)) {
                // The PIN is encrypted only when the key request succeeded, meaning status code 0
                // and a non-null key.
                if (mWorkingKeyObj.mWorkingKey != null && (mWorkingKeyObj.mStatusCode == 0)) {
                    RSAEncrypt RSAObj = new RSAEncrypt();
                    // A fresh UUID is generated on every attempt and goes both into the PIN block
                    // and into the transfer request.
                    oldUUID = UUID.randomUUID().toString();
                    mEncryptedPin = RSAObj.getIPINBlock(mIpinEdit.getText().toString(), mWorkingKeyObj.mWorkingKey, oldUUID);
                    // The transfer task is replaced when it has finished, for the same
                    // single-execution reason as the key task.
                    if (mTransferTask.getStatus() == AsyncTask.Status.FINISHED) {
                        mTransferTask = new CardTransferTask();
                    }
                    mTransferTask.execute();//For Card transfer service call
                } else {
                    mTransactionStarted = false;
                    mProgressLayout.setVisibility(View.GONE);
                    cursorVisibleStatus(true);
                    showUIMessage( mContext.getResources().getString(R.string.server_error_message));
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
     * Builds the one-button message dialog. mAlertDialog is kept so onResume can dismiss it, and
     * any exception while showing it is ignored.
     */
    private void showUIMessage(String textmessage) {
        try {
            mAlertDialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            View alertDialogView = inflater.inflate(R.layout.currency_code_popup, null);
            TextView messageTv = (TextView) alertDialogView.findViewById(R.id.logout_message);
            messageTv.setText(textmessage);
            mAlertDialogBuilder.setView(alertDialogView)
                    .setPositiveButton(mContext.getResources().getString(R.string.ok_label),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
            mAlertDialog = mAlertDialogBuilder.create();
            mAlertDialog.show();
            mAlertDialog.setView(alertDialogView, 0, 0, 0, 0);
        } catch (Exception E) {
        }
    }

    private void showEditTextErrorMessage(EditText editText) {
        mProgressLayout.setVisibility(View.GONE);
        editText.requestFocus();
        showUIMessage(getResources().getString(R.string.edit_error));
    }

    /**
     * Clears both to-card fields when the destination equals the source PAN.
     */
    private void showSameTextErrorMessage(EditText editText) {
        mProgressLayout.setVisibility(View.GONE);
        mConfirmToCardEdit.setText("");
        mToCardEdit.setText("");
        showUIMessage("Invalid to card");
    }

    private void showUseSameCardNumber(EditText editText) {
        mProgressLayout.setVisibility(View.GONE);
        editText.requestFocus();
        editText.setText("");
        showUIMessage(getResources().getString(R.string.use_same_card_error));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                // Back is fully handled by back(), which either closes the keyboard, warns, or
                // finishes the screen.
                return false;

        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        if (mCustomKeyboard.isCustomKeyboardVisible())
            mCustomKeyboard.hideCustomKeyboard();
        else if (mTransactionStarted) {
            Toast.makeText(mContext, getResources().getString(R.string.Warnning_msg), Toast.LENGTH_SHORT).show();
        } else {
            finish();
            // The slide direction is mirrored for non-English languages, matching the opposite
            // direction used when opening details.
            if (mCurrentLang.equals("en")) {
                ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
            } else {
                ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
            }
        }
    }

    /**
     * Validation runs on the instance passed in, which must be a CardTransferActivity.
     */
    public void doneClicked(Context context) {
        ((CardTransferActivity) context).doUserFieldValidation();
    }

    /**
     * Returns the account-type code at the given index of the resource array.
     */
    private String getAccountTypeValue(int selected) {
        String[] accountTypeVal;
        accountTypeVal = getResources().getStringArray(R.array.from_to_account_types_values);
        return accountTypeVal[selected];
    }

    @Override
    public void viewFields(EditText panText, EditText panConfim, EditText expDate) {
        mPanEnter = panText;
        mPanConfirm = panConfim;
        mExpiryDateEnter = expDate;
    }

    @Override
    public void setValuesToEditField(String panNumber, String date) {
        mPanNumber = panNumber;
        mExpDate = date;
        mPanEnter.setText(mPanNumber);
        mPanConfirm.setText(mPanNumber);
        mExpiryDateEnter.setText(new AppUtils(getApplicationContext()).getFormattedExpDate(mExpDate));
    }

    @Override
    public void attachView(EditText toCard, EditText confirmToCard) {
        mToCardEdit = toCard;
        mConfirmToCardEdit = confirmToCard;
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
}
