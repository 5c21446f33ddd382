package com.dordelin.cma;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Activity_customs_fixed extends AppCompatActivity {

    String                                  CLASS_NAME                      = getClass().getSimpleName();

    EditText                                fixed_bank_code_editText;
    EditText                                fixed_amount_editText;
    EditText                                fixed_card_number_editText;
    EditText                                fixed_confirm_card_number_editText;
    EditText                                fixed_expiry_date_editText;
    EditText                                fixed_i_pin_editText;
    Button                                  fixed_confirm_button;
    Button                                  fixed_cancel_button;
    LinearLayout                            progressBarLayout;

    String                                  bank_code                       = "";
    String                                  amount                          = "";
    String                                  card_number                     = "";
    String                                  expiry_date                     = "";
    String                                  i_pin                           = "";

    /**
     * Shows read-only customs payment details passed in as extras. Confirm returns RESULT_OK to
     * the screen that started it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d( "CURRENT_ACTIVITY: ",CLASS_NAME);

        try {

            setContentView(R.layout.activity_customs_fixed);

            // If the activity is started with no extras, this is null and the next line throws;
            // the catch below only logs it and the screen stays unpopulated.
            Bundle extras               = getIntent().getExtras();

            bank_code                   = extras.getString("bank_code");
            amount                      = extras.getString("amount");
            card_number                 = extras.getString("card_number");
            expiry_date                 = extras.getString("expiry_date");
            i_pin                       = extras.getString("i_pin");

            Log.i(CLASS_NAME,"{" + amount + "," + bank_code + "}");
            // Runs after setContentView, because both methods look up views in the inflated
            // layout.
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
                    this.getResources().getString(R.string.class_label_customs));

            toolbar.setTitleTextColor(Color.WHITE);

        } catch(Exception e) {

            Log.e(CLASS_NAME,"setToolBar()" + "\n" + e.toString());

        }

    }

    private void initViews() {

        try {

            fixed_bank_code_editText =
                    (EditText) findViewById(R.id.fixed_bank_code_editText);

            fixed_amount_editText =
                    (EditText) findViewById(R.id.fixed_amount_editText);

            fixed_card_number_editText =
                    (EditText) findViewById(R.id.fixed_card_number_editText);

            fixed_confirm_card_number_editText =
                    (EditText) findViewById(R.id.fixed_confirm_card_number_editText);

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

            // The "" + prefix turns a missing extra into the text "null" instead of throwing.
            fixed_bank_code_editText
                    .setText(""+ bank_code);

            fixed_amount_editText
                    .setText(""+ amount);

            fixed_card_number_editText
                    .setText(""+ card_number);

            fixed_confirm_card_number_editText
                    .setText(""+ card_number);

            fixed_expiry_date_editText
                    .setText(""+ expiry_date);

            fixed_i_pin_editText
                    .setText(""+ i_pin);

            fixed_cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity_customs_fixed.this.finish();
                }
            });

            fixed_confirm_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The screen that started this one sends the request once confirmed.
                    progressBarLayout.setVisibility(View.VISIBLE);
                    setResult(RESULT_OK);
                    finish();
                }
            });

        } catch(Exception e) {

            Log.e(CLASS_NAME,"setupViews()" + "\n" + e.toString());

        }

    }

}
