package com.dordelin.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dordelin.cma.AvailableBalanceActivity;
import com.dordelin.cma.BillInquiryActivity;
import com.dordelin.cma.BillPaymentAndTopUpActivity;
import com.dordelin.cma.CardTransferActivity;
import com.dordelin.cma.ChangeIPINActivity;
import com.dordelin.cma.CorporateTransactionActivity;
import com.dordelin.cma.CustomAndHigherEducationActivity;
import com.dordelin.cma.ElectricityPurchaseActivity;
import com.dordelin.cma.GenerateVoucherActivity;
import com.dordelin.cma.Home;
import com.dordelin.cma.LoginActivity;
import com.dordelin.cma.MinistatementPinEnteringActivity;
import com.dordelin.cma.R;
import com.dordelin.cma.EtranPaymentActivity;
import com.dordelin.cma.SahlhPayConfirmActivity;
import com.dordelin.netconnect.WebServices;
import com.dordelin.values.AppUtils;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkingKey {
	
	private Context mContext;
	private ProgressDialog mProgressDialog;
	public String mWorkingKey;
	/**
	 * 999 stays in place if the request throws before any status is read. It then marks a key that
	 * was never fetched.
	 */
	public int mStatusCode = 999;
	public String mFromClass;
	public String mUUID;
	
	public WorkingKey() {
	}
	
	public WorkingKey(Context con,String appId,String fromClass) {
		this.mFromClass = fromClass;
		
		HttpResponse httpresponse = null;
		
		try {
			mContext = con;
			
			httpresponse = WebServices.generateWorkingKey(con,appId);
			String responseData = EntityUtils.toString(httpresponse.getEntity()).trim();
			mStatusCode = httpresponse.getStatusLine().getStatusCode();
		
			// A 401 is treated as an expired session, so the body is not parsed and the logout
			// dialog is shown instead.
			if(mStatusCode != 401){
			workingKeyResponseFetching(responseData);
			}else{
				closeBackGroundActivity(mFromClass,mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void workingKeyResponseFetching(String sResponse) {
		try {
			JSONObject jsonObject = new JSONObject(sResponse);
			
			mWorkingKey = jsonObject.getString("pubKeyValue");
			// The body's responseCode overwrites the HTTP status. After a successful parse,
			// mStatusCode holds the server's own code.
			mStatusCode = Integer.parseInt(jsonObject.getString("responseCode"));
			mUUID = jsonObject.getString("UUID");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void closeBackGroundActivity(final String fromClass,final Context context){
		mFromClass = fromClass;
		try {
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					LayoutInflater inflater = ((Activity)context).getLayoutInflater();
					View layout = inflater.inflate(R.layout.currency_code_popup, null);
					((TextView)layout.findViewById(R.id.logout_message)).setText(context.getResources().getString(R.string.session_error));

					alertDialogBuilder.setView(layout).
 					setPositiveButton(context.getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
 					public void onClick(DialogInterface dialog, int id) {
 						proceedSessionLogout();
 					}
					});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
					// The view is set again after show() with zero spacing, so the custom layout
					// fills the dialog without the default padding.
					alertDialog.setView(layout,0,0,0,0);
				}
			});
		} catch (Exception e) {
			
		}
	}
	
	private void proceedSessionLogout() {
		((Activity)mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProgressDialog = ProgressDialog.show(mContext,"", mContext.getResources().getString(R.string.logout_msg), true);
					}
				});
		// The stored credentials are cleared before any screen is closed, so nothing reopened
		// afterwards can reuse the old token.
		clearSession();
		
		try {
			// mFromClass is compared against string resources. A value that matches none of them
			// closes only Home.
			if(mFromClass.equals(mContext.getResources().getString(R.string.class_label_available_balance)))
				AvailableBalanceActivity.getInstance().finish();
			else if(mFromClass.equals(mContext.getResources().getString(R.string.class_label_bill_inquiry)))
				BillInquiryActivity.getInstance().finish();
			else if(mFromClass.equals(mContext.getResources().getString(R.string.class_label_bill_payment)))
				BillPaymentAndTopUpActivity.getInstance().finish();
			else if(mFromClass.equals(mContext.getResources().getString(R.string.class_label_card_transfer)))
				CardTransferActivity.getInstance().finish();
			else if(mFromClass.equals(mContext.getResources().getString(R.string.class_label_electricity_purchase)))
				ElectricityPurchaseActivity.getInstance().finish();
			else if(mFromClass.equals(mContext.getResources().getString(R.string.class_label_generate_voucher)))
				GenerateVoucherActivity.getInstance().finish();
			else if(mFromClass.equals(mContext.getResources().getString(R.string.class_label_ministatement)))
				MinistatementPinEnteringActivity.getInstance().finish();
			else if(mFromClass.equals(mContext.getResources().getString(R.string.class_label_customs)) || mFromClass.equals(mContext.getResources().getString(R.string.class_label_higher_education))){
				// Customs and higher education share one flow, so both of its screens are closed.
				CorporateTransactionActivity.getInstance().finish();
				CustomAndHigherEducationActivity.getInstance().finish();
			}
			else if(mFromClass.equals(mContext.getResources().getString(R.string.class_label_change_ipin)))
				ChangeIPINActivity.getInstance().finish();
			else if(mFromClass.equals(mContext.getResources().getString(R.string.class_label_sahlh_pay))){
				// The Sahlh Pay flow has a confirm screen on top, so both screens are closed.
				EtranPaymentActivity.getInstance().finish();
				SahlhPayConfirmActivity.getInstance().finish();
			}
			
			// Home is finished in every case. Any exception from getInstance() or finish() is
			// caught, so the login screen still opens.
			Home.getInstance().finish();
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Login is started from mContext after it has been finished, with a slide-in transition.
		Intent intent = new Intent(mContext,LoginActivity.class);
		mContext.startActivity(intent);
		((Activity)mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
		// The screen is finishing, so its progress dialog is closed before it goes (else it leaks).
		if (mProgressDialog != null) mProgressDialog.dismiss();
	}
	
	private void clearSession() {
		AppUtils appUtils = new AppUtils(mContext);
		// Empty strings, not removal, are how these settings are cleared.
		appUtils.setUserPin("");
		appUtils.setUserName("");
		appUtils.setUserPan("");
		appUtils.setUserExpiryDate("");
		appUtils.setUserToken("");
		((Activity)mContext).finish();
	}
	
}
