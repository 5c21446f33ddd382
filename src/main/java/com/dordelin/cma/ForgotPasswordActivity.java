package com.dordelin.cma;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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

import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.model.User;
import com.dordelin.netconnect.NetworkInformation;
import com.dordelin.values.AppUtils;

/**
 * Collects an email address and asks the server to reset the password, blocking back navigation
 * while the request runs.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

	private Context		        mContext;
	private Toolbar		        mToolbar;
	private EditText	        mEmailEnter;
	private Button              mSubmitButton;
	private LinearLayout        mProgressLayout;
	private User 			    mUserObj;
	private String              mCurrentLang;
	/**
	 * mServiceStarted is true from submit until the result is handled; the dialog uses it to tell
	 * a finished request from a local validation message.
	 */
	private Boolean             mServiceStarted 	= 	false;
	/**
	 * While true, back() only shows a warning, so the user cannot leave during the request.
	 */
	private Boolean             mTransactionStarted = 	false;
	private String              mUserEmail;
	private AlertDialog.Builder mAlertDialogBuilder;
	private AlertDialog         mAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("CURRENT_ACTIVITY: ", getClass().getSimpleName());
		setContentView(R.layout.forgot_password);

		mContext 			=		this;

		mToolbar 			= 		(Toolbar) findViewById(R.id.toolbarInclude);
		mEmailEnter			=		(EditText) findViewById(R.id.email_enter);
		mSubmitButton		=		(Button) findViewById(R.id.submit_button);
		mProgressLayout		=		(LinearLayout) findViewById(R.id.linlaHeaderProgress);

		mContext			=	   this;
		mUserObj			=		new User();
		mCurrentLang		=		new AppUtils(this).getLanguage();

		setSupportActionBar(mToolbar);
		handleActionbar();

		mEmailEnter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE) {
					doUserFieldValidation();
				}
				return false;
			}
		});

		mSubmitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doUserFieldValidation();
			}
		});

		handleActionbar();
	}

	private void hideSoftKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		}
		catch(Exception e){}
	}

	private void doUserFieldValidation() {
		
		hideSoftKeyboard();
		// An empty field and a field that fails the emailPattern resource regex get different
		// messages; neither starts a request.
		if(mEmailEnter.getText().length() == 0){
			showEditTextErrorMessage(mEmailEnter);
		}
		else if(!mEmailEnter.getText().toString().matches(getResources().getString(R.string.emailPattern))){
			showEditTextValidMailMessage(mEmailEnter);
		}
		else
		{
			mUserEmail		=		mEmailEnter.getText().toString();
			buttonSubmitAction();
		}
	}

	private void buttonSubmitAction(){
		mProgressLayout.setVisibility(View.VISIBLE);
		// Both flags are set before execute so a back press right after submit is already blocked.
		mTransactionStarted = mServiceStarted = true;
		mEmailEnter.setCursorVisible(false);

		new ResetPassword().execute();
	}

	private void fontSetting(){
		Typeface fontRegular 	= 	new FontSettings().setFonts(this, "Light");
		mSubmitButton.setTypeface(fontRegular);
		mEmailEnter.setTypeface(fontRegular);
	}

	@Override
	public void onResume() {
		super.onResume();
		handleActionbar();
	}

	private void handleActionbar() {
		
		Drawable drawable=getResources().getDrawable(R.drawable.white_back_icon);
		drawable.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(drawable);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mToolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
		
		getSupportActionBar().setTitle("Forgot Password");
		fontSetting();

	}

	private void showUIMessage(String message){
		try{
			mAlertDialogBuilder = new AlertDialog.Builder(this);
			View v = ((Activity) mContext).getLayoutInflater().inflate(R.layout.currency_code_popup, null);
			final TextView messageText = (TextView) v.findViewById(R.id.logout_message);
			messageText.setText(message);

			mAlertDialogBuilder.setView(v).setPositiveButton(mContext.getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK closes the screen after a 200, or after status 0 once a request was sent;
					// validation errors leave mServiceStarted false and keep the screen open.
					if (mUserObj.mStatusCode == 200 || (mUserObj.mStatusCode == 0 && mServiceStarted)) {
						back();
					}
					mServiceStarted = false;
				}
			});
			mAlertDialog = mAlertDialogBuilder.create();
			mAlertDialog.show();
			mAlertDialog.setView(v, 0, 0, 0, 0);
		}catch(Exception e){}
	}

	private void showEditTextErrorMessage(EditText editText) {
		mProgressLayout.setVisibility(View.GONE);
		showUIMessage(getResources().getString(R.string.edit_error));
	}

	private void showEditTextValidMailMessage(EditText editText) {
		mProgressLayout.setVisibility(View.GONE);
		showUIMessage(getResources().getString(R.string.enter_valid_email_label));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			back();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			return false;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void back(){
		// Toast only; the activity stays until the request finishes.
		if(mTransactionStarted){
			Toast.makeText(mContext, getResources().getString(R.string.Warnning_msg), Toast.LENGTH_SHORT).show();
		}
		else{
			finish();
			if(mCurrentLang.equals("en"))
				((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
			else
				((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
		}
	}


	private class ResetPassword extends AsyncTask<Void, Void, String[]> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				if(NetworkInformation.isNetworkAvailable(mContext)) {
					// Without a network mUserObj stays unchanged; onPostExecute checks the network
					// again and shows the no-network message.
					mUserObj = new User().doForgotPassword(mContext, mUserEmail);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A request that failed has no reply (status 0); no earlier answer stands for it.
				mUserObj = new User();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Cleared before any early return so back works again even when mUserObj is null.
			mTransactionStarted = false;
			if(NetworkInformation.isNetworkAvailable(mContext)) {
				mProgressLayout.setVisibility(View.GONE);
				// A null result returns before the cursor is reset.
				if (mUserObj == null) {
					return;
				}

				// Every status shows the server's response message, except status 0 (no reply at
				// all), which shows the server error; the branches differ only by status code.
				if (mUserObj.mStatusCode == 200 || mUserObj.mStatusCode == 0) {
					showUIMessage(mUserObj.mStatusCode == 0 ? getResources().getString(R.string.server_error_message) : mUserObj.mResponseMsg);
				}
				else if (mUserObj.mStatusCode == 401){
					showUIMessage(mUserObj.mResponseMsg);
				}
				else{
					showUIMessage(mUserObj.mResponseMsg);
				}
			}
			else{
					mProgressLayout.setVisibility(View.GONE);
					showUIMessage(mContext.getResources().getString(R.string.no_network_label));
			}
			mEmailEnter.setCursorVisible(true);
			super.onPostExecute(result);
		}
	}
}
