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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.dordelin.fragment.CardNumberFragement;
import com.dordelin.fragment.PanListFragment;
import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.model.E15Payment;
import com.dordelin.model.SahlhPay;
import com.dordelin.model.WorkingKey;
import com.dordelin.netconnect.NetworkInformation;
import com.dordelin.netconnect.WebServices;
import com.dordelin.values.AppUtils;

import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that shows an E15 bill, asks for confirmation, gets a working key, encrypts the IPIN and
 * sends the payment.
 */
public class E15DetailsActivity extends AppCompatActivity implements PanListFragment.OnFragmentInteractionListener {

    private Toolbar mToolbar;
    private Context mContext;
    private EditText et_amount;
    private EditText et_merchantcode;
    private EditText et_referenceno;
    private WorkingKey mWorkingKeyObj;
    private String mFromClass;
    private String mCurrentLang;
    private String mEncryptedPin;
    private AlertDialog mAlertDialog;
    private SahlhPay mCardObj;
    private AlertDialog.Builder mAlertDialogBuilder;
    private Button mSubmitButton;
    private LinearLayout mProgressLayout;
    /**
     * Holds the latest created instance for getInstance(); it keeps pointing at that instance
     * after it finishes.
     */
    private static E15DetailsActivity mE15DetailsActivity;
    private Boolean mIsForeGround = true;
    E15Payment e15obj;
    String server_response;
    boolean mTransactionStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("CURRENT_ACTIVITY: ", this.getClass().getSimpleName());

        setContentView(R.layout.activity_e15_details);

        AppVisibilityStatus.activityResumed();

        mToolbar = (Toolbar) findViewById(R.id.toolbarInclude);
        et_merchantcode = (EditText) findViewById(R.id.merchant_code);
        et_referenceno = (EditText) findViewById(R.id.reference_number);
        et_amount = (EditText) findViewById(R.id.transaction_amount_edit);
        et_amount.requestFocus();
        mProgressLayout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        mSubmitButton = (Button) findViewById(R.id.submit_button);
        setSupportActionBar(mToolbar);
        mContext = this;
        mFromClass = getResources().getString(R.string.class_label_e15);

        AppUtils appUtils = new AppUtils(E15DetailsActivity.this);
        mCurrentLang = appUtils.getLanguage();
        // Set after every field is bound, so callers of getInstance() see a screen whose views
        // exist.
        mE15DetailsActivity = this;

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUserFieldValidation();
            }
        });

        setDataToUI();
    }

    public static E15DetailsActivity getInstance() {
        return mE15DetailsActivity;
    }

    private void handleActionbar() {
        Drawable upArrow = getResources().getDrawable(R.drawable.white_back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
        getSupportActionBar().setTitle(getResources().getString(R.string.class_label_e15));
    }

    /**
     * Fills the form from the "obj" and "response" extras; a response without billInfo leaves the
     * amount and payer fields empty.
     */
    private void setDataToUI(){
        fontSetting();

        Intent iin = getIntent();
        e15obj = (E15Payment) iin.getSerializableExtra("obj");
        server_response = iin.getStringExtra("response");

        JSONObject jsonObj, billInfo;
        String TAG_BILLNFO = "billInfo",TAG_PAYERNAME = "PayerName",TAG_AMOUNT="TotalAmount";
        try {

            // billInfo is read as a string and parsed a second time, so the server sends it as
            // JSON text nested inside a string.
            jsonObj = new JSONObject(server_response);
            // Get bill details object
            billInfo = new JSONObject(jsonObj.getString(TAG_BILLNFO));

            // Store billInfo details in String
            String mPayername = billInfo.getString(TAG_PAYERNAME);
            String mTransactionAmount = billInfo.getString(TAG_AMOUNT);
            String mReferenceNo = e15obj.getReference_number();

            // Set server string to Edittext
            et_amount.setText(mTransactionAmount);
            et_merchantcode.setText(mPayername);
            et_referenceno.setText(mReferenceNo);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void fontSetting(){
        Typeface fontTypeFace = new FontSettings().setFonts(E15DetailsActivity.this,"Light");
        mSubmitButton.setTypeface(fontTypeFace);
        et_merchantcode.setTypeface(fontTypeFace);
        et_referenceno.setTypeface(fontTypeFace);
        et_amount.setTypeface(fontTypeFace);
    }

    @Override
    public void onResume() {
        super.onResume();
        handleActionbar();
        hideSoftKeyboard();

        // After a favourite pick, the session check runs only if more than 5 time units have
        // passed on the fragment timer; without a pick it runs on every resume the app was not
        // visible before.
        if (CardNumberFragement.mFavouitePick) {
            if (CardNumberFragement.timer != null) {
                CardNumberFragement.timer.cancel();
            }
            if (CardNumberFragement.mTimePassed > 5) {
                mIsForeGround = AppVisibilityStatus.isActivityVisible();
                if (!mIsForeGround) {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                    new AppBackGroundSessionHandler().verifyUser(E15DetailsActivity.this, getResources().getString(R.string.class_label_e15));
                }
            }
            // Cleared so the next resume takes the plain visibility check.
            CardNumberFragement.mFavouitePick = false;
        } else {

            mIsForeGround = AppVisibilityStatus.isActivityVisible();
            if (!mIsForeGround) {
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
                new AppBackGroundSessionHandler().verifyUser(E15DetailsActivity.this, getResources().getString(R.string.class_label_e15));
            }
        }
        // Marked visible only after the checks, so isActivityVisible() above still reports the
        // state from before this resume.
        AppVisibilityStatus.activityResumed();
    }

    /**
     * getCurrentFocus() may return null when nothing has focus; the catch lets that case pass
     * without hiding anything.
     */
    private void hideSoftKeyboard() {

        try {

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }

    }

    /**
     * Checks run in screen order and stop at the first failure, so only one error dialog shows at
     * a time.
     */
    private void doUserFieldValidation() {
        CardNumberFragement.mFavouitePick = false;
        hideSoftKeyboard();

        if (et_merchantcode.getText().length() == 0) {
            showEditTextErrorMessage(et_merchantcode);
        }
        else if (et_amount.getText().length() == 0) {
            showEditTextErrorMessage(et_amount);
        }
        else if (!AppUtils.isNumeric(et_amount.getText().toString().trim())) {
            AppUtils.showInvalidNumberError(et_amount);
        }
        else if (et_referenceno.getText().length() == 0) {
            showEditTextErrorMessage(et_referenceno);
        }
        else {
            showConfirmAlert();
        }
    }

    @Override
    public void viewFields(EditText pan, EditText confirmPan, EditText expiry) {
    }

    @Override
    public void setValuesToEditField(String pan, String expDate) {
    }

    @Override
    public void setExpDate(String date) {

    }

    @Override
    public void hideKeyBoardView() {
        hideSoftKeyboard();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Do nothing
    }

    private void cursorVisibleStatus(Boolean status) {
        et_amount.setCursorVisible(status);
        et_referenceno.setCursorVisible(status);
        et_merchantcode.setCursorVisible(status);
    }

    private void useSameNumber(EditText cardnumber) {

        cardnumber.requestFocus();
        cardnumber.setText("");

        String message = getResources().getString(R.string.use_same_number_error);
        showUIMessage(message);

    }

    /**
     * The progress view stays until a task's onPostExecute hides it; cursors are hidden meanwhile.
     * A confirm while a payment is in progress is ignored.
     */
    private void buttonSubmitAction() {
        if (mTransactionStarted) {
            return;
        }
        mTransactionStarted = true;
        mProgressLayout.setVisibility(View.VISIBLE);
        cursorVisibleStatus(false);
        new generateWorkingKeyAsynch().execute();
    }

    /**
     * Builds the working key off the main thread, then uses it on the main thread to encrypt the
     * IPIN and start the payment.
     */
    private class generateWorkingKeyAsynch extends AsyncTask<Void, Void, String[]> {

        protected void onPreExecute() {}

        protected String[] doInBackground(Void... arg0) {

            try {

                // A failure here is only printed, so mWorkingKeyObj keeps its previous value,
                // possibly null.
                mWorkingKeyObj = new WorkingKey(mContext, getResources().getString(R.string.app_application_id), mFromClass);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String[] result) {
            Boolean status = NetworkInformation.isNetworkAvailable(mContext);
            if (status) {

                // Payment starts only with a key and status code 0; any other result resets the
                // screen and shows the server error.
                if (mWorkingKeyObj.mWorkingKey != null && mWorkingKeyObj.mStatusCode == 0) {

                    // The same UUID goes into the PIN block and the request, so a new one is made
                    // for each attempt.
                    String transactionUUID = UUID.randomUUID().toString();
                    String transactionAmount = et_amount.getText().toString();
                    // The IPIN is encrypted with the fresh working key, and the result replaces
                    // the stored IPIN field before sending.
                    mEncryptedPin = RSAEncrypt.getIPINBlock(e15obj.getIpin_nonencrypted(), mWorkingKeyObj.mWorkingKey,transactionUUID);
                    e15obj.setTransaction_amount(transactionAmount);
                    e15obj.setUuid(transactionUUID);
                    e15obj.setIpin(mEncryptedPin);
                    new E15PaymentTask(e15obj).execute();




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

    /**
     * Payment starts only from the Yes button; No just closes the dialog.
     */
    private void showConfirmAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getResources().getString(R.string.payment_confirm));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes_label), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,int id) {

                buttonSubmitAction();

            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialogBuilder.show();
    }

    private void showUIMessage(String message) {
        try{

            mAlertDialogBuilder = new AlertDialog.Builder(this);

            // mContext is this activity, so the cast always holds here.
            final LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.currency_code_popup,null);
            TextView messageObj = (TextView) dialogView.findViewById(R.id.logout_message);
            messageObj.setText(message);
            mAlertDialogBuilder.setView(dialogView)
                    .setPositiveButton(mContext.getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });

            mAlertDialog = mAlertDialogBuilder.create();
            mAlertDialog.show();

            // Called after show() to reset the view padding to zero.
            mAlertDialog.setView(dialogView, 0, 0, 0, 0);
        }catch (Exception e)
        {

        }

    }

    private void showEditTextErrorMessage(EditText editField) {

        mProgressLayout.setVisibility(View.GONE);

        editField.requestFocus();
        String message = getResources().getString(R.string.edit_error);
        showUIMessage(message);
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
        // Back is handled here and the event is reported as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        finish();

        if (mCurrentLang.equals("en")) {

            ((Activity) mContext).overridePendingTransition(R.anim.in_from_left,R.anim.disappear);
        }
        else
        {
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.disappear);
        }
    }

    /**
     * pContext must be an E15DetailsActivity, or the cast throws ClassCastException.
     */
    public void doneClicked(Context pContext) {

        ((E15DetailsActivity) pContext).doUserFieldValidation();

    }

    private String getAccountTypeValue(int index) {
        return getResources().getStringArray(R.array.from_to_account_types_values)[index];
    }
    private class E15PaymentTask extends AsyncTask<Void, Void, String> {
        E15Payment e15Payment;
        public E15PaymentTask(E15Payment e15obj) {

            this.e15Payment = e15obj ;


        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        /**
         * Returns "" when the network is down or the call throws, which makes the JSON parse below
         * fail and the server error is shown.
         */
        @Override
        protected String doInBackground(Void... Params) {
            String data = "";
            try {
                Boolean status = NetworkInformation.isNetworkAvailable(mContext);
                if (status){
                    HttpResponse response;
                    response = WebServices.e15PaymentService(E15DetailsActivity.this, e15Payment.getIpin(), e15Payment.getPan(), e15Payment.getUuid(),
                            e15Payment.getExpiry_date(), e15Payment.getPayeeId(), e15Payment.getPayment_info(),
                            e15Payment.getTransaction_amount(), true);
                    // The body is decoded as UTF-8 and trimmed before parsing.
                    data = EntityUtils.toString(response.getEntity(), "UTF-8").trim();
                    Log.d("data",data);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            mTransactionStarted = false;
            mProgressLayout.setVisibility(View.GONE);
            cursorVisibleStatus(true);
            mIsForeGround = AppVisibilityStatus.isActivityVisible();

            // The result is ignored while the screen is hidden or the session popup is showing, so
            // it cannot open over the verification dialog.
            if (mIsForeGround && (AppBackGroundSessionHandler.mSessionPopUp == null || !AppBackGroundSessionHandler.mSessionPopUp.isShowing())) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String responseStatus = jsonObj.getString("responseStatus");
                    // Only "Successful", in any letter case, opens the success screen, which gets
                    // both the payment object and the raw response.
                    if (responseStatus.equalsIgnoreCase("Successful")){
                        Intent in = new Intent(E15DetailsActivity.this, CustomsSuccessActivity.class);
                        Bundle extras = new Bundle();
                        extras.putSerializable("obj",e15Payment );
                        extras.putString("response", result);
                        in.putExtras(extras);
                        startActivity(in);

                    }
                    else {
                        String errorMessage = getResources().getString(R.string.server_error_message);
                        Toast.makeText(E15DetailsActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    Toast.makeText(E15DetailsActivity.this, getResources().getString(R.string.server_error_message), Toast.LENGTH_SHORT).show();
                }
            }


            super.onPostExecute(result);

        }

    }

}
