package com.dordelin.cma;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dordelin.model.E15Payment;
import com.dordelin.model.SahlhPay;
import com.dordelin.model.WorkingKey;
import com.dordelin.values.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the bill CustomsActivity1 found (extras "obj" and "response"); submit hands them on to
 * E15DetailsActivity, which pays. The key state declared here is not used.
 */
public class CustomsConfirmActivity extends AppCompatActivity {


    private LinearLayout mProgressLayout;
    private AlertDialog mAlertDialog;
    private AlertDialog.Builder mAlertDialogBuilder;
    private SahlhPay mCardObj;
    private WorkingKey mWorkingKeyObj;
    private EditText et_bankcode, et_amount;
    private EditText et_referenceno;
    private String mCurrentLang;

    private Context mContext;
    private String mFromClass;
    private Toolbar mToolbar;
    private String mEncryptedPin;
    private Button mSubmitButton;
    private Boolean mIsForeGround = true;
    boolean mTransactionStarted = false;
    String server_response;
    E15Payment e15obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String className = getClass().getSimpleName();
        Log.d("CURRENT_ACTIVITY: ", className);

        setContentView(R.layout.activity_customs_confirm);
        // Marks the app visible so that screens checking AppVisibilityStatus treat this start as a
        // foreground one.
        AppVisibilityStatus.activityResumed();
        mToolbar = (Toolbar) findViewById(R.id.toolbarInclude);
        et_bankcode = (EditText) findViewById(R.id.bank_code);
        et_referenceno = (EditText) findViewById(R.id.reference_number);
        et_amount = (EditText) findViewById(R.id.transaction_amount_edit);

        // Focus starts on the amount field, even though that field is never read on this screen.
        et_amount.requestFocus();

        mProgressLayout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);

        mSubmitButton = (Button) findViewById(R.id.submit_button);

        setSupportActionBar(mToolbar);
        mContext = this;
        mCurrentLang = new AppUtils(this).getLanguage();
        e15obj = (E15Payment) getIntent().getSerializableExtra("obj");
        server_response = getIntent().getStringExtra("response");
        et_bankcode.setText(e15obj.getPayment_info());
        et_referenceno.setText(e15obj.getReference_number());
        try {
            et_amount.setText(new JSONObject(new JSONObject(server_response).getString("billInfo")).getString("TotalAmount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in=new Intent(CustomsConfirmActivity.this,E15DetailsActivity.class);
                in.putExtras(getIntent());
                startActivity(in);

            }


        });

    }

}
