package com.dordelin.cma;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dordelin.DataBase.Service;
import com.dordelin.algorithms.RSAEncrypt;
import com.dordelin.customViews.CustomKeyboard;
import com.dordelin.fragment.CardNumberFragement;
import com.dordelin.fragment.PanListFragment;
import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.model.E15Payment;
import com.dordelin.model.Favourite;
import com.dordelin.model.WorkingKey;
import com.dordelin.netconnect.NetworkInformation;
import com.dordelin.netconnect.WebServices;
import com.dordelin.values.AppUtils;

import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customs Activity
 */
public class CustomsActivity1 extends AppCompatActivity implements View.OnClickListener, PanListFragment.OnFragmentInteractionListener {

    private ArrayList<Favourite> mFavourites = new ArrayList<>();
    private CustomKeyboard mCustomKeyboard;
    private PanListFragment mPanListFragment;
    Context context;

    public static Boolean mFavouitePick=false;
    private String mFromClass;
    private Toolbar toolbar;
    EditText et_amount;
    private Button bt_submit;
    EditText et_bankcode, et_cardnum, et_cardconfirm,et_expiry,et_ipin,et_phonenumber;
    ImageView favIcon;
    private Point mPoint;
    E15Payment e15obj;
    private LinearLayout mProgressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppVisibilityStatus.activityResumed();

        String className = getClass().getSimpleName();
        Log.d("CURRENT_ACTIVITY: ", className);
        setContentView(R.layout.activity_customs1);
        context=this;

        getBundleValue();
        handleActionbar();
        initView();

    }

    private void getBundleValue() {
        // getStringExtra returns null when the extra is missing; that null then becomes the
        // toolbar title in handleActionbar.
        mFromClass = getIntent().getStringExtra("FROM_CLASS");
    }

    private void handleActionbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarInclude);
        setSupportActionBar(toolbar);
        final Drawable upArrow = getResources().getDrawable(R.drawable.white_back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
        getSupportActionBar().setTitle(mFromClass);
    }

    private void initView() {

        mPanListFragment = PanListFragment.newInstance();
        // commitAllowingStateLoss lets the commit go through even after state is saved, at the
        // cost of possibly losing the transaction on restore.
        getFragmentManager().beginTransaction().replace(R.id.pan_field, mPanListFragment).commitAllowingStateLoss();



        mProgressLayout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);

        final LinearLayout amountLayout = (LinearLayout) findViewById(R.id.amount_enter_include);

        et_amount = (EditText) findViewById(R.id.amount_enter_field);
        // The amount field is hidden and never filled, so its value is always empty when it is
        // read later.
        et_amount.setVisibility(View.GONE);
        amountLayout.setVisibility(View.GONE);

        et_bankcode=(EditText)findViewById(R.id.back_code_enter_field);
        et_phonenumber = (EditText) findViewById(R.id.phone_enter_edit);

        favIcon = (ImageView) findViewById(R.id.fav_button);
        favIcon.setVisibility(View.VISIBLE);



        // Only favourites of type "phone" are loaded; they feed the picker opened from the star
        // icon.
        mFavourites = Service.IFavourite.fetchItems(this, "phone");
        favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                mFavouitePick=true;
                showPopup();
            }
        });


        et_ipin = (EditText) findViewById(R.id.ipin_edit);
        bt_submit = (Button) findViewById(R.id.submit_button);
        bt_submit.setOnClickListener(this);
        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview, R.xml.keyboard);
        mCustomKeyboard.registerEditText(R.id.ipin_edit, this, "CustomsActivity");
        et_ipin.setCursorVisible(false);
    }

    /**
     * The card fields are assigned only through viewFields, called by the pan fragment; a click
     * before that throws a NullPointerException.
     */
    public void onClick(View v) {
        String amount = et_amount.getText().toString().trim();
        String bankcode = et_bankcode.getText().toString().trim();
        String phonenum = et_phonenumber.getText().toString().trim();
        String cardnum = et_cardnum.getText().toString().trim();
        String cardconfirm = et_cardconfirm.getText().toString().trim();
        String exp = et_expiry.getText().toString().trim();
        String ipin = et_ipin.getText().toString().trim();
        if (bankcode.trim().length() == 0) {
            showEditTextErrorMessage(et_bankcode);

        } else if (phonenum.trim().length() == 0) {
            showEditTextErrorMessage(et_phonenumber);

        } else if (cardnum.trim().length() == 0) {
            showEditTextErrorMessage(et_cardnum);

        } else if (cardconfirm.trim().length() == 0) {
            showEditTextErrorMessage(et_cardconfirm);

        } else if (exp.trim().length() == 0) {
            showEditTextErrorMessage(et_expiry);

        } else if (ipin.trim().length() == 0) {
            showEditTextErrorMessage(et_ipin);

        } else if (!cardnum.trim().equals(cardconfirm.trim())) {
            useSameNumber(et_cardconfirm);
        } else {
            confirmEntries();
        }
    }

    /**
     * Shows the entries on the E15 confirmation screen; its confirm comes back through
     * onActivityResult, which starts the bill inquiry.
     */
    private void confirmEntries() {
        Intent confirm = new Intent(context, Activity_e15_payment_fixed.class);
        confirm.putExtra("receipt_number", et_bankcode.getText().toString().trim());
        confirm.putExtra("phone_number", et_phonenumber.getText().toString().trim());
        confirm.putExtra("card_number", et_cardnum.getText().toString().trim());
        confirm.putExtra("expiry_date", et_expiry.getText().toString().trim());
        confirm.putExtra("i_pin", et_ipin.getText().toString().trim());
        startActivityForResult(confirm, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            mProgressLayout.setVisibility(View.VISIBLE);
            // Start Generating Working Key
            new generateWorkingKeyAsynch().execute();
        }
    }

    private void cursorVisibleStatus(Boolean type) {
        et_cardnum.setCursorVisible(type);
        et_cardconfirm.setCursorVisible(type);
        et_ipin.setCursorVisible(type);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
    }

    private void showEditTextErrorMessage(EditText errorEditText) {
        errorEditText.requestFocus();
        String message = getResources().getString(R.string.edit_error);
        showUIMessage(message);
    }

    /**
     * Any failure while building or showing the dialog is swallowed, so the user sees no message
     * at all.
     */
    private void showUIMessage(String mMessage) {
        try {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                LayoutInflater inflater = getLayoutInflater();

                View dialoglayout = inflater.inflate(R.layout.currency_code_popup, null);

                final TextView textView = (TextView) dialoglayout.findViewById(R.id.logout_message);
                textView.setText(mMessage);

                builder.setView(dialoglayout).setPositiveButton(getResources().getString(R.string.ok_label),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {}
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                // Runs after show() to clear the dialog's default padding around the custom
                // layout.
                dialog.setView(dialoglayout, 0, 0, 0, 0);
            }
            catch (Exception e)
            {

            }
    }

    /**
     * Callback from the pan fragment passing in its card, confirm and expiry fields; onClick and
     * validation depend on it being called first.
     */
    public void viewFields(EditText pan, EditText confirmPan, EditText expiry) {
        et_cardnum = pan;
        et_cardconfirm = confirmPan;
        et_expiry = expiry;
    }

    public void setExpDate(String expDate) {
        et_expiry.setTag(expDate);
    }

    public void hideKeyBoardView() {
        if (mCustomKeyboard.isCustomKeyboardVisible())
            mCustomKeyboard.hideCustomKeyboard();
        hideSoftKeyboard();
    }

    private void hideSoftKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus() may be null; the catch absorbs that case, so nothing is hidden and
            // nothing is reported.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * The given context must be this activity type, or the cast throws ClassCastException.
     */
    public void doneClicked(Context context){
        ((CustomsActivity1) context).doUserFieldValidation();
    }

    private void doUserFieldValidation() {

        String bankcode = et_bankcode.getText().toString().trim();
        String phonenum = et_phonenumber.getText().toString().trim();
        String cardnum = et_cardnum.getText().toString().trim();
        String cardconfirm = et_cardconfirm.getText().toString().trim();
        String exp = et_expiry.getText().toString().trim();
        String ipin = et_ipin.getText().toString().trim();
        // Resets the fragment's static favourite flag, which is separate from this class's own
        // mFavouitePick.
        CardNumberFragement.mFavouitePick = false;
        hideSoftKeyboard();
        if (bankcode.length() == 0) {
            showEditTextErrorMessage(et_bankcode);

        } else if (cardnum.length() == 0) {
            showEditTextErrorMessage(et_cardnum);


        }else if (cardconfirm.length() == 0) {
            showEditTextErrorMessage(et_cardconfirm);


        }else if (exp.length() == 0) {
            showEditTextErrorMessage(et_expiry);


        }
        else if (!cardnum.equals(cardconfirm)) {
            useSameNumber(et_cardconfirm);
        }

        else if (ipin.length() == 0) {
            showEditTextErrorMessage(et_ipin);
        }


        else {
            confirmEntries();

        }

    }
    private void useSameNumber(EditText confrimNumberObj) {
        String mMessage;
        confrimNumberObj.requestFocus();
        confrimNumberObj.setText("");
        mMessage = getResources().getString(R.string.use_same_number_error);
        showUIMessage(mMessage);
    }

    public void setValuesToEditField(String number, String expDate) {
        //A interface method, needn't have to fill the instance here.
    }

    private void showPopup() {
        // Calls the window focus callback directly; it does not change the real window focus.
        onWindowFocusChanged(true);
        final int[] location = new int[2];
        final ImageView chooseFavorite = (ImageView) findViewById(R.id.fav_button);

        // The icon's screen position anchors the favourites popup next to it.
        chooseFavorite.getLocationOnScreen(location);
        mPoint = new Point();
        mPoint.x = location[0];
        mPoint.y = location[1];

        ChooseFavOptions mChooseFavOption = new ChooseFavOptions(this, "1", mPoint, et_phonenumber, null, mFavourites);

    }

    /**
     * Fetches a working key off the main thread, then builds and sends the payment on the main
     * thread.
     */
    private class generateWorkingKeyAsynch extends AsyncTask<Void, Void, String[]> {

        WorkingKey mWorkingKeyObj;

        public generateWorkingKeyAsynch() {
        }

        @Override
        protected void onPreExecute() {

        }


        @Override
        protected String[] doInBackground(Void... params) {
            try {
                String mApplicationID = getResources().getString(R.string.app_application_id);
                // If this throws, mWorkingKeyObj stays null and onPostExecute dereferences it,
                // causing a NullPointerException.
                mWorkingKeyObj = new WorkingKey(context, mApplicationID, mFromClass);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            Boolean mIsNetworkAvailable = NetworkInformation.isNetworkAvailable(context);
            if (mIsNetworkAvailable) {
                // Only a non-null key with status code 0 lets the payment go ahead; every other
                // result shows the server error.
                if (mWorkingKeyObj.mWorkingKey != null && mWorkingKeyObj.mStatusCode == 0) {

                    // The same UUID is used both inside the IPIN block and as the request id, so
                    // the two stay paired.
                    String uuid=UUID.randomUUID().toString();

                    String amount = et_amount.getText().toString();
                    String bankcode = et_bankcode.getText().toString();
                    String pan = et_cardnum.getText().toString();
                    String cardconfirm = et_cardconfirm.getText().toString();
                    String expiry = et_expiry.getText().toString();
                    String ipin = et_ipin.getText().toString();
                    String phone = et_phonenumber.getText().toString().trim();

                    String ipin_encrypted = RSAEncrypt.getIPINBlock(ipin, mWorkingKeyObj.mWorkingKey,uuid);
                    e15obj = new E15Payment();

                    e15obj.setIpin(ipin_encrypted);

                    // The entered card goes with its expiry: a typed date is kept in the field's
                    // tag (setExpDate); the card the fragment fills in is the user's own.
                    e15obj.setPan(pan);
                    AppUtils mAppUtils = new AppUtils(getApplicationContext());
                    e15obj.setExpiry_date(et_expiry.getTag() != null ? (String) et_expiry.getTag() : mAppUtils.getUserExpiryDate());
                    e15obj.setUuid(uuid);

                    e15obj.setPayeeId("0010050001");
                    e15obj.setPayment_info(bankcode);
                    e15obj.setReference_number("");
                    e15obj.setIpin_nonencrypted(ipin);


                    E15PaymentTask task=new E15PaymentTask(e15obj);
                    task.execute();

                } else {
                    mProgressLayout.setVisibility(View.GONE);


                    // Show UI Message
                    cursorVisibleStatus(true);

                    String mMessage = context.getResources().getString(R.string.server_error_message);
                    showUIMessage(mMessage);
                }


            } else {
                mProgressLayout.setVisibility(View.GONE);

                // Show UI Message
                cursorVisibleStatus(true);
                String mMessage = context.getResources().getString(R.string.no_network_label);
                showUIMessage(mMessage);
            }
            super.onPostExecute(result);
        }
    }


    private class E15PaymentTask extends AsyncTask<Void, Void, String> {

        E15Payment e15Payment;

        public E15PaymentTask(E15Payment payment) {
            this.e15Payment = payment;
        }

        @Override
        protected String doInBackground(Void... params) {

            // An empty response means no network or a failed request; onPostExecute then fails to
            // parse it as JSON and shows the server error.
            String server_response = "";
            try {

                if (!NetworkInformation.isNetworkAvailable(CustomsActivity1.this.context)) {
                    return server_response;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return server_response;
            }

            try {
                HttpResponse httpResponse = WebServices.e15PaymentService(CustomsActivity1.this.context, e15Payment.getIpin(), e15Payment.getPan(), e15Payment.getUuid(), e15Payment.getExpiry_date(),
                        e15Payment.getPayeeId(), e15Payment.getPayment_info(), "", false);
                HttpEntity entity = httpResponse.getEntity();
                server_response = EntityUtils.toString(entity, HTTP.UTF_8).trim();

                Log.d("data", server_response);
            } catch (Exception e) {
            }
            return server_response;
        }

        @Override
        protected void onPostExecute(String response) {

            mProgressLayout.setVisibility(View.GONE);

            // Network availability is checked again here, so a connection lost during the request
            // shows the no-network message even if a response arrived.
            Boolean mIsNetworkAvailable = NetworkInformation.isNetworkAvailable(getApplicationContext());
            if (mIsNetworkAvailable) {
                Boolean mIsForeGround = AppVisibilityStatus.isActivityVisible();
                if (mIsForeGround) {
                    // No result is shown while the background-session popup is open, so the
                    // verification dialog is not covered.
                    if (!(AppBackGroundSessionHandler.mSessionPopUp != null && AppBackGroundSessionHandler.mSessionPopUp.isShowing())) {

                        JSONObject mJsonObject = null;
                        try {
                            mJsonObject = new JSONObject(response);
                            String responseStatus = mJsonObject.getString("responseStatus");

                            if (responseStatus.equalsIgnoreCase("Successful")) {
                                Intent confirm = new Intent(CustomsActivity1.this.context, CustomsConfirmActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("obj",e15obj);
                                bundle.putString("response",response);
                                confirm.putExtras(bundle);
                                startActivity(confirm);
                            } else  {
                                String customer_notification_message = mJsonObject.getString("responseMessage");
                                showUIMessage(customer_notification_message);
                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                            cursorVisibleStatus(true);
                            showUIMessage(getResources().getString(R.string.server_error_message));
                        }
                    }
                }
                super.onPostExecute(response);
            } else {

                cursorVisibleStatus(true);

                String mMessage;
                mMessage = getResources().getString(R.string.no_network_label);
                showUIMessage(mMessage);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
