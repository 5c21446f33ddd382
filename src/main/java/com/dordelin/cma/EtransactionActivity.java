package com.dordelin.cma;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dordelin.algorithms.RSAEncrypt;
import com.dordelin.customViews.CustomKeyboard;
import com.dordelin.fragment.CardNumberFragement;
import com.dordelin.fragment.PanListFragment;
import com.dordelin.model.Etransaction;
import com.dordelin.model.WorkingKey;
import com.dordelin.netconnect.NetworkInformation;

import java.util.UUID;

/**
 * Activity has card detail entry screen
 */
public class EtransactionActivity extends AppCompatActivity implements PanListFragment.OnFragmentInteractionListener, View.OnClickListener {
    /**
     * The PAN, confirm and expiry fields stay null until the fragment calls viewFields; onClick
     * reads all three.
     */
    EditText et_ref_num, et_amount, et_pannum, et_pannum_confirm, et_expirydate, et_ipin;
    private PanListFragment mPanListFragment;
    Button bt_submit;
    private String mPanNumber,mExpDate;
    /**
     * Start empty so validation sees a length of zero rather than null before the first submit.
     */
    String refnum = "", amount = "", cardnum = "", confirm_cardnum = "", expiry = "", ipin = "", mEncryptedPin = "", oldUUID = "";
    private Toolbar toolbar;
    private String mFromClass;
    private LinearLayout mProgressLayout;
    private CustomKeyboard mCustomKeyboard;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String simpleName = getClass().getSimpleName();
        Log.d("CURRENT_ACTIVITY: ", simpleName);
        setContentView(R.layout.activity_etransaction);
        // Must run before handleActionbar, because the toolbar title is taken from mFromClass.
        getBundleValue();
        handleActionbar();
        // context is set only after handleActionbar; initView uses it to register the custom
        // keyboard, so it must be assigned before initView.
        context = this;

        initView();
    }

    private void initView() {
        mPanListFragment = PanListFragment.newInstance();
        getFragmentManager().beginTransaction().replace(R.id.pan_field, mPanListFragment).commitAllowingStateLoss();
        et_ref_num = (EditText) findViewById(R.id.reference_number);
        et_amount = (EditText) findViewById(R.id.transaction_amount_edit);
        et_ipin = (EditText) findViewById(R.id.ipin_edit);
        mProgressLayout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        bt_submit = (Button) findViewById(R.id.submit_button);
        mCustomKeyboard= new CustomKeyboard(this, R.id.keyboardview, R.xml.keyboard);
        mCustomKeyboard.registerEditText(R.id.ipin_edit, context, "Etransaction");
        bt_submit.setOnClickListener(this);
    }

    /*API implementation of Card Validation Screen*/
    @Override
    public void viewFields(EditText mPanEnter, EditText mPanConfirm, EditText mExpiryDateEnter) {
        this.et_pannum = mPanEnter;
        this.et_pannum_confirm = mPanConfirm;
        this.et_expirydate = mExpiryDateEnter;

    }

    @Override
    public void hideKeyBoardView() {
        if (mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.hideCustomKeyboard();
        }
        hideSoftKeyboard();
    }

    private void getBundleValue() {
        Intent intent = getIntent();

        /*Getting the class values*/
        mFromClass = intent.getStringExtra("FROM_CLASS");
    }

    private void handleActionbar() {
        /*Initialize the tool bar*/
        toolbar = (Toolbar) findViewById(R.id.toolbarInclude);
        setSupportActionBar(toolbar);
        Drawable upArrow = getResources().getDrawable(R.drawable.white_back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_white));

        /*Deciding the tool bar title*/
        getSupportActionBar().setTitle(mFromClass);
    }

    @Override
    public void onClick(View view) {

        // All inputs are read and trimmed before validation; the reference number is never
        // checked, so an empty one is sent on.
        refnum = et_ref_num.getText().toString().trim();
        amount = et_amount.getText().toString().trim();
        cardnum = et_pannum.getText().toString().trim();
        confirm_cardnum = et_pannum_confirm.getText().toString().trim();
        expiry = et_expirydate.getText().toString().trim();
        ipin = et_ipin.getText().toString().trim();
        CardNumberFragement.mFavouitePick = false;
        hideSoftKeyboard();
        if (amount.length() == 0) {

            showEditTextErrorMessage(et_amount);

        }else if (cardnum.length() == 0) {

        showEditTextErrorMessage(et_pannum);

        }else if (confirm_cardnum.length() == 0) {

            showEditTextErrorMessage(et_pannum_confirm);

        }else if (expiry.length() == 0) {

            showEditTextErrorMessage(et_expirydate);

        }else if (!cardnum.equals(confirm_cardnum)) {

            et_pannum_confirm.requestFocus();
            et_pannum_confirm.setText("");
            showUIMessage(getResources().getString(R.string.use_same_number_error));

        }else if (ipin.length() == 0) {

            showEditTextErrorMessage(et_ipin);
        }else {
            /*Display progress bar*/
            mProgressLayout.setVisibility(View.VISIBLE);
            /*Setting transaction values*/
            Etransaction etransaction = new Etransaction(amount,cardnum,expiry,ipin,refnum);
           /*Generating Working key*/
            new generateWorkingKeyAsynch().execute();
        }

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

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void back() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
    }

    /*Handling error message for edit text*/
    private void showEditTextErrorMessage(EditText editTextView) {
        mProgressLayout.setVisibility(View.GONE);
        editTextView.requestFocus();
        showUIMessage(getResources().getString(R.string.edit_error));
    }

    private void hideSoftKeyboard() {
        try {
            InputMethodManager imm
                    = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {

        }
    }
    /*Display UI message*/
    private void showUIMessage(String message) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EtransactionActivity.this);

            View view = getLayoutInflater().inflate(R.layout.currency_code_popup, null);

            TextView textView = (TextView) view.findViewById(R.id.logout_message);

            textView.setText(message);

            alertDialogBuilder.setView(view).setPositiveButton(getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();

            alertDialog.setView(view, 0, 0, 0, 0);
        } catch (Exception e) {

        }

    }

    /**
     * Intentionally empty; this screen keeps expiry only in the edit field.
     */
    @Override
    public void setExpDate(String expDate) {

    }

    /**
     * Empty, so a card picked from the list does not fill the fields on this screen.
     */
    @Override
    public void setValuesToEditField(String panNumber, String expDate) {

    }
    //---------------------------------AsyncTasks start --------------------------------------------

//----------------------Generate Working Key Async Task-----------------------------------------------------------
private class generateWorkingKeyAsynch extends AsyncTask<Void, Void, String[]> {

    /**
     * Left null if construction throws; onPostExecute treats null as a server error.
     */
    WorkingKey mWorkingKeyObj = null;

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String[] doInBackground(Void... urls) {
        try {
            /*creating the workingKey object*/
            mWorkingKeyObj = new WorkingKey(EtransactionActivity.this, getResources().getString(R.string.app_application_id), mFromClass);
        } catch (Exception errorObj) {
            errorObj.printStackTrace();
        }
        // Always returns null; the result is passed on through mWorkingKeyObj, not the return
        // value.
        return null;

    }

    @Override
    protected void onPostExecute(String result[]) {
        // Network is checked only after the request, so an offline failure shows the no-network
        // message rather than the server error.
        if (NetworkInformation.isNetworkAvailable(EtransactionActivity.this)) {

            // Continues only with a key present and status code 0; any other status shows the
            // generic server error.
            if (mWorkingKeyObj != null && mWorkingKeyObj.mWorkingKey != null && mWorkingKeyObj.mStatusCode == 0) {

                 /*Generate using random number generator*/
                oldUUID = UUID.randomUUID().toString();

                /*Encrypt iPin block*/
                mEncryptedPin = RSAEncrypt.getIPINBlock(ipin, mWorkingKeyObj.mWorkingKey, oldUUID);

                Bundle bundle = new Bundle();
                bundle.putString("amount", amount);
                bundle.putString("reference_number", refnum);
                bundle.putString("card_number", cardnum);
                bundle.putString("expiry_date", expiry);
                // The plain IPIN goes in the bundle along with its encrypted block.
                bundle.putString("i_pin", ipin);
                bundle.putString("encripted_i_pin", mEncryptedPin);
                bundle.putString("oldUUID", oldUUID);
                bundle.putString("FROM_CLASS", mFromClass);

                    /*Navigating to Dordelin confirm screen*/
                Intent e_transactionFixedIntent = new Intent(getApplicationContext(), Activity_e_transactions_fixed.class);
                // Extras from the bundle keep the same key names, which the next screen must read
                // back.
                e_transactionFixedIntent.putExtras(bundle);
                startActivity(e_transactionFixedIntent);

            /* Close progress Bar */
                mProgressLayout.setVisibility(View.GONE);
            } else {
                /*Close progress bar*/
                mProgressLayout.setVisibility(View.GONE);
                 /*Show error message*/
                showUIMessage(getResources().getString(R.string.server_error_message));
            }

        } else {
            /*Close progress bar*/
            mProgressLayout.setVisibility(View.GONE);
            /*Show error message*/
            showUIMessage(getResources().getString(R.string.no_network_label));
        }

        // Calls super last; the progress layout has been hidden on every branch before this.
        super.onPostExecute(result);

    }
}

}
