package com.dordelin.cma;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.netconnect.NetworkInformation;
import com.dordelin.netconnect.WebServices;
import com.dordelin.values.AppUtils;

import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_e_transactions_fixed extends AppCompatActivity {

    String                                  CLASS_NAME                      = getClass().getSimpleName();

    EditText                                fixed_amount_editText;
    EditText                                fixed_reference_number_editText;
    EditText                                fixed_card_number_editText;
    EditText                                fixed_expiry_date_editText;
    EditText                                fixed_i_pin_editText;
    Button                                  fixed_confirm_button;
    Button                                  fixed_cancel_button;
    LinearLayout                            progressBarLayout;

    String                                  amount                          = "";
    String                                  reference_number                = "";
    String                                  card_number                     = "";
    String                                  expiry_date                     = "";
    String                                  i_pin                           = "";
    String                                  mExpDate                        = "";
    String                                  encripted_i_pin                 = "";
    String                                  oldUUID                         = "";
    String                                  mFROM_CLASS                     = "";

    /**
     * Shows e-transaction details from extras and, on confirm, sends them to the e-transaction
     * service.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d( "CURRENT_ACTIVITY: ",CLASS_NAME);

        try {

            setContentView(R.layout.activity_e_transactions_fixed);

            Bundle extras               = getIntent().getExtras();

            amount                      = extras.getString("amount");
            reference_number            = extras.getString("reference_number");
            card_number                 = extras.getString("card_number");
            expiry_date                 = extras.getString("expiry_date");
            i_pin                       = extras.getString("i_pin");

            // The expiry date sent to the service comes from AppUtils storage, not from the
            // expiry_date extra that is displayed.
            mExpDate                    = new AppUtils(this).getUserExpiryDate();
            // The encrypted PIN and oldUUID are what get sent; the plain i_pin is used only for
            // display.
            encripted_i_pin             = extras.getString("encripted_i_pin");
            oldUUID                     = extras.getString("oldUUID");
            mFROM_CLASS                 = extras.getString("FROM_CLASS");

            Log.i(CLASS_NAME,"{" + amount + "," + reference_number + "}");
            setToolBar();
            initViews();

        } catch(Exception e) {

            Log.e(CLASS_NAME,"onCreate()" + "\n" + e.toString());

        }

    }

    private void setToolBar() {

        try {

            Toolbar toolbar = (Toolbar) findViewById(R.id.fixed_toolBar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setTitle(
                    this.getResources().getString(R.string.class_label_etransaction));

            toolbar.setTitleTextColor(Color.WHITE);

        } catch(Exception e) {

            Log.e(CLASS_NAME,"setToolBar()" + "\n" + e.toString());

        }

    }

    private void initViews() {

        try {

            fixed_amount_editText =
                    (EditText) findViewById(R.id.fixed_amount_editText);

            fixed_reference_number_editText =
                    (EditText) findViewById(R.id.fixed_reference_number_editText);

            fixed_card_number_editText =
                    (EditText) findViewById(R.id.fixed_card_number_editText);

            fixed_expiry_date_editText =
                    (EditText) findViewById(R.id.fixed_expiry_date_editText);

            fixed_i_pin_editText =
                    (EditText) findViewById(R.id.fixed_i_pin_editText);

            fixed_confirm_button =
                    (Button) findViewById(R.id.fixed_confirm_button);

            fixed_cancel_button =
                    (Button) findViewById(R.id.fixed_cancel_button);

            progressBarLayout               =
                    (LinearLayout) findViewById(R.id.linlaHeaderProgress);

            setupViews();

        } catch(Exception e) {

            Log.e(CLASS_NAME,"initViews()" + "\n" + e.toString());

        }

    }


    private void setupViews() {

        try {

            fixed_amount_editText
                    .setText(""+ amount);

            fixed_reference_number_editText
                    .setText(""+ reference_number);

            fixed_card_number_editText
                    .setText(""+ card_number);

            fixed_expiry_date_editText
                    .setText(""+ expiry_date);

            fixed_i_pin_editText
                    .setText(""+ i_pin);

            fixed_cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity_e_transactions_fixed.this.finish();
                }
            });

            fixed_confirm_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The layout is shown before the task starts and hidden again in
                    // onPostExecute.
                    progressBarLayout.setVisibility(View.VISIBLE);

                    /** Call e-transaction service **/
                    new EtransactionService(encripted_i_pin, card_number, oldUUID, mExpDate, amount, reference_number)
                            .execute();
                }
            });

        } catch(Exception e) {

            Log.e(CLASS_NAME,"setupViews()" + "\n" + e.toString());

        }

    }

    /**
     * E-transaction service
     */
    private class EtransactionService extends AsyncTask<Void, Void, String> {

        /**
         * Runs the network call off the main thread and shows a success popup only when the status
         * is "Successful".
         */
        HttpResponse                        response;

        String                              ipin                   = "";
        String                              pan                    = "";
        String                              uuid                   = "";
        String                              expirydate             = "";
        String                              amount                 = "";
        String                              refNo                  = "";

        public EtransactionService(String ePin, String cardNumber,
              String randomUUID, String expDate, String mAmount, String refNumber) {

            this.ipin                   = ePin;
            this.pan                    = cardNumber;
            this.uuid                   = randomUUID;
            this.expirydate             = expDate;
            this.amount                 = mAmount;
            this.refNo                  = refNumber;

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {

            // Stays "" when the network is down or the call fails, so onPostExecute gets an empty
            // string.
            String                          data = "";

            try {

                if(NetworkInformation.isNetworkAvailable(getApplicationContext())) {

                    try {

                        response = WebServices.eTractionService(getApplicationContext(),
                                ipin,pan, uuid, expirydate, amount, refNo);

                        // The body is trimmed so JSON parsing is not tripped by surrounding
                        // whitespace.
                        data = EntityUtils.toString(response.getEntity(), HTTP.UTF_8).trim();

                        Log.d("data",data);

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }

            } catch(Exception e) {

                e.printStackTrace();

            }

            return data;

        }

        @Override
        protected void onPostExecute(String result) {
            // Hidden whatever the outcome, so the spinner never stays up after the request ends.
            progressBarLayout.setVisibility(View.GONE);
            // The popup appears only while the activity is visible and no session popup is
            // showing, so a dialog is never stacked on a session prompt or shown in the
            // background.
            if(AppVisibilityStatus.isActivityVisible() &&
                    (AppBackGroundSessionHandler.mSessionPopUp == null ||
                            !AppBackGroundSessionHandler.mSessionPopUp.isShowing())) {

                JSONObject                  mainObject;

                try {

                    // An empty result throws JSONException here; that failure shows the server
                    // error, and any non-"Successful" status the server's message.
                    mainObject                              = new JSONObject(result);

                    String                  mStatus         =
                            mainObject.getString("responseStatus");
                    
                    if(mStatus.equalsIgnoreCase("Successful")) {

                        showUIMessage(getResources().getString(R.string.success_label));

                    } else {

                        Toast.makeText(Activity_e_transactions_fixed.this, mainObject.optString("responseMessage"), Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Activity_e_transactions_fixed.this, getResources().getString(R.string.server_error_message), Toast.LENGTH_LONG).show();
                }

            }
            super.onPostExecute(result);
        }

    }


    /**
     * Shows the message in a custom popup. OK restarts Home as the root of a new task and closes
     * this screen.
     */
    private void showUIMessage(String message) {

        try {

            android.app.AlertDialog.Builder                    optionPopUp;
            android.app.AlertDialog                            mAlertDialog;
            LayoutInflater                      currencyCodePopUpLayoutInflater;
            View                                currencyCodePopUpCustomView;

            optionPopUp                         = new android.app.AlertDialog.Builder(this);
            currencyCodePopUpLayoutInflater     = getLayoutInflater();

            // Inflated with a null parent, so the popup layout's root layout parameters are
            // ignored.
            currencyCodePopUpCustomView         =
                    currencyCodePopUpLayoutInflater.inflate(R.layout.currency_code_popup, null);

            TextView                            messageTxtView  = (TextView)
                    currencyCodePopUpCustomView.findViewById(R.id.logout_message);

            messageTxtView.setText(message);

            optionPopUp.setView(currencyCodePopUpCustomView)
                    .setPositiveButton(getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                            Intent							pageIntent		= new Intent(getApplicationContext(),
                                    Home.class);

                            /** Start Home in a new task, clearing the existing one **/
                            pageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(pageIntent);
                            finish();

                        }
                    });

            mAlertDialog                =
                    optionPopUp.create();

            mAlertDialog.show();
            // Called after show() to drop the default padding around the custom view.
            mAlertDialog.setView(currencyCodePopUpCustomView, 0,0,0,0);

        } catch(Exception e) {

        }

    }

}
