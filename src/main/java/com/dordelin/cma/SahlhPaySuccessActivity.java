package com.dordelin.cma;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dordelin.model.E15Payment;
import com.dordelin.model.SahlhPay;
import com.dordelin.values.AppUtils;

/*
 * Class for Sahlh pay success view
 * 
 */

public class SahlhPaySuccessActivity extends AppCompatActivity implements
		View.OnClickListener {

	// object variable declaration
	private Button bt_share, bt_done;
	private String mCurrentLang;
	E15Payment e15obj = null;
	Toolbar toolbar;
	SahlhPay server_response = null;
	private TextView tv_paid_amount, tv_referenceno, tv_payername, tv_transfee,
			sahlh_pay_merchant_name, sahlh_pay_from_card_number;

	String transaction_amount = "";
	String merchant_code = "";
	String merchant_name = "";
	String reference_number = "";
	String transaction_fee = "";
	String from_card_number = "";
	String sender_name = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("CURRENT_ACTIVITY: ", getClass().getSimpleName());
		setContentView(R.layout.activity_sahlhpay_success);
		mCurrentLang = new AppUtils(this).getLanguage();
		Bundle extras = getIntent().getExtras();

		// The merchant code and name come from the starting Intent's extras; if either key is
		// missing, the field is null and the matching text view is set to null.
		merchant_code = extras.getString("merchant_code");
		merchant_name = extras.getString("merchant_name");
		// The transfer result is read under the "CARDTRANSFER" key, the same key
		// SahlhPayConfirmActivity uses when it passes its result on.
		server_response = getIntent().getParcelableExtra("CARDTRANSFER");

		// initialization and handle on-click events
		toolbar = (Toolbar) findViewById(R.id.toolbarInclude);
		setSupportActionBar(toolbar);
		mCurrentLang = new AppUtils(this).getLanguage();
		tv_paid_amount = (TextView) findViewById(R.id.tv_e15success_paidamt);
		tv_referenceno = (TextView) findViewById(R.id.tv_e15success_reference);
		tv_payername = (TextView) findViewById(R.id.tv_e15success_payer);
		tv_transfee = (TextView) findViewById(R.id.tv_e15success_tranfee);
		
		sahlh_pay_merchant_name = (TextView) findViewById(R.id.sahlh_pay_merchant_name);

		bt_share = (Button) findViewById(R.id.bt_e15success_share);
		bt_done = (Button) findViewById(R.id.bt_e15success_done);
		bt_done.setOnClickListener(this);
		bt_share.setOnClickListener(this);
		handleActionbar();
		setToUI();
	}

	// custom actionbar design and handle
	private void handleActionbar() {
		toolbar.setTitleTextColor(getResources().getColor(
				R.color.color_white));
			getSupportActionBar().setTitle(
					getResources().getString(R.string.sahlh_pay_label_english));
	}

	// set values to UI
	private void setToUI() {
		// The first exception stops every later assignment; sahlh_pay_from_card_number is never
		// looked up in onCreate, so the last setText throws and is only printed.
		try {

			// These strings are kept in fields as well as shown, because the share text in onClick
			// is built from them.
			transaction_amount = server_response.mTranAmount+" SDG";
			reference_number = server_response.mReferenceCode+"";
			transaction_fee = server_response.mIssuerTranFee+" SDG";
			tv_paid_amount.setText(server_response.mTranAmount +" SDG");
			tv_referenceno.setText(server_response.mReferenceCode + "");
			tv_transfee.setText(server_response.mIssuerTranFee +" SDG");
			tv_payername.setText(merchant_code);
			sahlh_pay_merchant_name.setText(merchant_name);
			sahlh_pay_from_card_number.setText(from_card_number);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// handle action bar item selection
	public boolean onOptionsItemSelected(MenuItem item) {

		// depending on the id onclick items are defined
		switch (item.getItemId()) {
			case android.R.id.home:

				// Click on the top home button it will return to the previous page.
				back();
				return true;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The empty override ignores the system back key, so this screen can be left only through the
	 * home button or the done and share buttons.
	 */
	@Override
	public void onBackPressed(){
		
	}

	// handle back
	private void back() {

		finish();
		// back animation for arabic and english
		if (mCurrentLang.equals("en")) {
			overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
		} else {
			overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
		}
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == bt_share.getId()) {
			final String shareBody = getString(R.string.app_name) + "\n"
					+ getString(R.string.amount_paid_label) + ":"
					+ transaction_amount + "\n"
					+ getString(R.string.merchant_code_label) + ":"
					+ merchant_code +"\n"+getString(R.string.tran_fee_label)+":"+transaction_fee;
			Intent i = new Intent(Intent.ACTION_SEND);
			// NEW_TASK lets the share chooser open in a task of its own.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.app_name));
			i.putExtra(Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(i,
					getResources().getString(R.string.app_name)));
		} else {
			// Any click other than share comes from the done button; it clears the whole task and
			// returns to Home, so back cannot reopen the payment screens.
			Intent intent = new Intent(SahlhPaySuccessActivity.this, Home.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}

	}
	

}
