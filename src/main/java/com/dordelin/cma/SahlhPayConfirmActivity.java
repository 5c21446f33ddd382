package com.dordelin.cma;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dordelin.algorithms.RSAEncrypt;
import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.model.SahlhPay;
import com.dordelin.model.WorkingKey;
import com.dordelin.netconnect.NetworkInformation;
import com.dordelin.values.AppUtils;

import java.util.UUID;

/*
 * Class for Sahlh pay confirmation
 * 
 */

public class SahlhPayConfirmActivity extends AppCompatActivity {
	
	// object variable declaration
	private android.app.AlertDialog.Builder mAlertDialogBuilder;
	private AlertDialog mAlertDialog;
	private Context mContext;
	private Button mConfirmBtn;
	private String oldUUID;
	private SahlhPay mSahlhPayObj;
	private WorkingKey mWorkingKeyObj;
	private LinearLayout mProgressLayout;
	private String mCurrentLang, mEncryptedPin;
    private String mFromClass;
	private Toolbar mToolbar;
    private static SahlhPayConfirmActivity mSahlhPayConfirmActivity;
	private Boolean mIsForeGround = true;
	private Boolean mTransactionStarted = false;
	private Boolean mServicePaused = false;
	
	private CardTransferTask mTaskObj;
	private generateWorkingKeyAsynch mAsynchObj;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CURRENT_ACTIVITY: ", getClass().getSimpleName());
        setContentView(R.layout.activity_sahlh_pay_confirm);
	    mSahlhPayObj = getIntent().getExtras().getParcelable("sahlhpay");
		mContext = this;
		mSahlhPayConfirmActivity = this;
		mFromClass = getResources().getString(R.string.class_label_sahlh_pay);
		mCurrentLang = new AppUtils(this).getLanguage();

	    // initialization and handling onclick actions
	    mToolbar = (Toolbar) findViewById(R.id.toolbarInclude);
	    setSupportActionBar(mToolbar);
	    mConfirmBtn = (Button) findViewById(R.id.confirm_button);
		mProgressLayout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A task instance can run only once, so a finished one is replaced before the next
				// tap; a tap while a payment is still in flight is ignored.
				if (mTransactionStarted) {
					return;
				}
				mTransactionStarted = true;
				if(mAsynchObj.getStatus() == AsyncTask.Status.FINISHED){
					mAsynchObj = new generateWorkingKeyAsynch();
				}
				mAsynchObj.execute();
			}
		});
		// Both tasks are created here, after the click listener is set, so the listener must not
		// fire before onCreate returns or mAsynchObj would still be null.
		mAsynchObj = new generateWorkingKeyAsynch();
		mTaskObj = new CardTransferTask();
    }
    
    // custom actionbar
    private void handleActionbar() {
        Drawable myDrawable = getResources().getDrawable(R.drawable.white_back_icon);
        myDrawable.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(myDrawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
	        getSupportActionBar().setTitle(getResources().getString(R.string.class_label_sahlh_pay));
    }

    public static SahlhPayConfirmActivity getInstance() {
        return mSahlhPayConfirmActivity;
    }

	@Override
	public void onResume() {
		super.onResume();
		handleActionbar();
		// Visibility is read before activityResumed is recorded below, so it reflects whether the
		// app was in the background when this screen came back; only then is the session
		// re-verified and any open dialog closed.
		mIsForeGround = AppVisibilityStatus.isActivityVisible();
		if (!mIsForeGround) {
			if((mAlertDialog != null) && mAlertDialog.isShowing()){
				mAlertDialog.dismiss();
			}
			new AppBackGroundSessionHandler().verifyUser(this, getResources().getString(R.string.class_label_sahlh_pay));
		}
		AppVisibilityStatus.activityResumed();
	}

	// deliver a service result that was held back while in background
	public void activityResumed() {
		// Set by CardTransferTask when its result arrived while the app was hidden or the session
		// popup was showing; cleared before delivery so the result is shown once.
		if (mServicePaused == true) {
			mServicePaused = false;
			serviceSuccess();
		}
	}

	private class generateWorkingKeyAsynch extends AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String[] doInBackground(Void... args) {

			try {
				// creating object to get Working Key from server
				mWorkingKeyObj = new WorkingKey(SahlhPayConfirmActivity.this.mContext,
						getResources().getString(R.string.app_application_id), SahlhPayConfirmActivity.this.mFromClass);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] args) {
			if (NetworkInformation.isNetworkAvailable(SahlhPayConfirmActivity.this.mContext)) {

				// verifying if working key string is available
				if ((mWorkingKeyObj.mWorkingKey != null) && (mWorkingKeyObj.mStatusCode == 0)) {
	        		RSAEncrypt appEncryption = new RSAEncrypt();

					// encrypt the IPIN block with the working key and a fresh UUID
					oldUUID = UUID.randomUUID().toString();
					mEncryptedPin = appEncryption.getIPINBlock(mSahlhPayObj.mIPIN, mWorkingKeyObj.mWorkingKey, oldUUID);

					// Same single-use rule as the working key task: a finished transfer task is
					// replaced before it is executed again.
					if(mTaskObj.getStatus() == AsyncTask.Status.FINISHED){
						mTaskObj = new CardTransferTask();
					}
					mTaskObj.execute();
	        	} else {
					mTransactionStarted = false;
					mProgressLayout.setVisibility(View.GONE);
					showUIMessage(mContext.getResources().getString(R.string.server_error_message));
				}
			} else {
				mTransactionStarted = false;
				mProgressLayout.setVisibility(View.GONE);
				showUIMessage(mContext.getResources().getString(R.string.no_network_label));
			}
			super.onPostExecute(args);
		}
	}

	private class CardTransferTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String[] doInBackground(Void... args) {
			try {
				if (NetworkInformation.isNetworkAvailable(SahlhPayConfirmActivity.this.mContext)) {
					mSahlhPayObj.doSahlhPay(mContext, oldUUID, mEncryptedPin);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] args) {
			// The result is shown only if the app is visible and no session popup is open;
			// otherwise it is held in mServicePaused until activityResumed delivers it.
			mIsForeGround = AppVisibilityStatus.isActivityVisible();
			if (mIsForeGround
					&& !(AppBackGroundSessionHandler.mSessionPopUp != null && (AppBackGroundSessionHandler.mSessionPopUp
					.isShowing()))) {
				serviceSuccess();
			} else {
				mServicePaused = true;
			}
			super.onPostExecute(args);
		}
	}
    
    // handle the service result
	private void serviceSuccess() {
		if(NetworkInformation.isNetworkAvailable(mContext)){
			mProgressLayout.setVisibility(View.GONE);
			// With no payment object there is nothing to show, and the progress layout has already
			// been hidden.
			if(mSahlhPayObj == null){
				return;
			}
			// Only a response code equal to the approval string opens the receipt; any other code,
			// or none after a failed merchant lookup, shows the response message.
			if(getResources().getString(R.string.approval_code).equals(mSahlhPayObj.mResponseCode)) {
				Intent intent = new Intent(this, SahlhPaySuccessActivity.class);
				Bundle extras = new Bundle();
				extras.putString("FROM_CLASS", mFromClass);
				extras.putString("merchant_code", mSahlhPayObj.mMerchantCode);
				extras.putString("merchant_name", mSahlhPayObj.mMerchantName);
				extras.putParcelable("CARDTRANSFER",mSahlhPayObj);
				intent.putExtras(extras);
				startActivity(intent);
				// The slide direction depends on the language, "en" entering from the right and
				// every other language from the left; back() uses the opposite pair.
				if (mCurrentLang.equals("en")) {
				    ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
				} else {
				    ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
				}
			} else {
				showUIMessage(mSahlhPayObj.mResponseMessage);
			}
		} else{
			mProgressLayout.setVisibility(View.GONE);
			showUIMessage(mContext.getResources().getString(R.string.no_network_label));
		}

		// mTransactionStarted is cleared 100 ms after the result is handled rather than at once,
		// and this runs on every path through the method, including the early return for a missing
		// payment.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run(){
				mTransactionStarted = false;
			}
		}, 100);
	}
	
	// popup to show verify error message 
	private void showUIMessage(String message){
		try {
		    // Any exception while building or showing the dialog is swallowed, so a failure here
		    // shows nothing to the user.
		    mAlertDialogBuilder = new AlertDialog.Builder(this);
	    	LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
	    	View dialoglayout = inflater.inflate(R.layout.currency_code_popup,null);
	    	TextView popupTitle=(TextView)dialoglayout.findViewById(R.id.logout_message);
	    	popupTitle.setText(message);
	    	mAlertDialogBuilder.setView(dialoglayout).setPositiveButton(mContext.getResources().getString(R.string.ok_label),
	    			new DialogInterface.OnClickListener() {
	    		
	    		public void onClick(DialogInterface dialog, int id) {
	    			
	    		}
	    	  });
	    	mAlertDialog=mAlertDialogBuilder.create();
	        mAlertDialog.show();
	        // The layout is set again after show() with zero spacing on every side.
	        mAlertDialog.setView(dialoglayout, 0, 0, 0, 0);
	    } catch(Exception e) {
        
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

	// action on back press
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// Returning false after back() means the key is not reported as handled, although the
			// activity is already finishing.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

    // handle back
    private void back() {
        finish();
        if (mCurrentLang.equals("en")) {
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
        } else {
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
        }
    }
}
