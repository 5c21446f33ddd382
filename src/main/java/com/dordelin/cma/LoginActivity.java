package com.dordelin.cma;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordelin.DataBase.Service;
import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.model.Favourite;
import com.dordelin.model.GridItem;
import com.dordelin.model.User;
import com.dordelin.netconnect.NetworkInformation;
import com.dordelin.values.AppUtils;

import java.util.ArrayList;

public class LoginActivity extends Activity {
	
	private EditText mPinEnter;
	private EditText mConfirmPinEnter;
	private TextView mFacebookButton;
	private TextView mTwitterButton;
	private TextView mGooglePlusButton;
	private TextView mManualButton;
	private TextView mForgotPassword;
	private TextView mLoginHead;
	private TextView mRegisterHead;
	private Button mLoginButton;
	private Button mResetButton;
	private Context mContext;
	private boolean mSystemLogin;
	private View mSystemLoginView;
	private View mUserLoginView;
	private EditText mSystemPinEnter;
	private LinearLayout mProgressLayout;
	private AppUtils mUtils;
	private int mTries=0;
	private String mCurrentLang;
	private AlertDialog mAlertDialog;
	private AlertDialog.Builder mAlertDialogBuilder;

	private EditText mUserNameEdit;
	private EditText mPasswordEdit;

	private String mPassword;
	private String mUserName;

	private User mUser;
	private User mSocialMediaDetails;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("CURRENT_ACTIVITY: ",getClass().getSimpleName());
		setContentView(R.layout.activity_login);
		
		// The keyboard starts hidden so the form opens without covering the fields.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		mFacebookButton=(TextView)findViewById(R.id.fb_button_text);
		mTwitterButton=(TextView)findViewById(R.id.tw_button_text);
		mGooglePlusButton=(TextView)findViewById(R.id.gp_button_text);
		mManualButton=(TextView)findViewById(R.id.manual_button_text);
		mLoginHead=(TextView)findViewById(R.id.login_head);
		mRegisterHead=(TextView)findViewById(R.id.register_head);
		mUserNameEdit=(EditText)findViewById(R.id.user_name_enter);
		mPasswordEdit=(EditText)findViewById(R.id.password_enter);
		mPinEnter=(EditText)findViewById(R.id.pin_enter);
		mConfirmPinEnter=(EditText)findViewById(R.id.confirm_pin_enter);
		mSystemLoginView = findViewById(R.id.system_login_form);
		mUserLoginView = findViewById(R.id.user_login_form);
		mSystemPinEnter=(EditText)findViewById(R.id.pin_password_enter);
		mProgressLayout = (LinearLayout)findViewById(R.id.linlaHeaderProgress);
		
		mUser = new User();
		mSocialMediaDetails = new User();
		mContext=this;
		mUtils=new AppUtils(mContext);
		mCurrentLang=mUtils.getLanguage();
		// Wrong PINs are counted in the stored settings, so a rotation or a restart does not start the count again.
		mTries=mUtils.getData("pin_tries").length()==0 ? 0 : Integer.parseInt(mUtils.getData("pin_tries"));
		
		// A stored PIN means the user has logged in before; only the PIN is asked then.
		if((mUtils.getUserPin()==null) || (mUtils.getUserPin().equals("")) || (mUtils.getUserPin().length()==0))
			mSystemLogin=false;
		else
			mSystemLogin=true;

		showUserScreen(mSystemLogin);
	}
	
	public void login(View view) {
		submitAction();
	}
	
	private void hideSoftKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() is null when no view has focus. The exception is swallowed so that
			// submitting still goes on.
			imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(),
					0);
		} catch (Exception e) {
		}
	}

	private void submitAction(){
		try{
			hideSoftKeyboard();
			// The check runs a moment after the keyboard hide is requested. It stays on the main
			// thread, so the views and the progress layout can be changed here.
			new Handler().postDelayed(new Runnable() {
				public void run() {
	
					if(mSystemLogin) {
						if(mSystemPinEnter.getText().length()>0){
							mProgressLayout.setVisibility(View.VISIBLE);
							new SystemLoginThread().start();
						}else{
							showEditTextErrorMessage(mSystemPinEnter);
						}
					} else {
						doUserFieldValidation();
					}
				}
			}, 30);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doUserFieldValidation(){
		try {
			// Fields are checked in screen order, and the first empty one takes focus. PIN
			// equality is only checked once all four are filled.
			if(mUserNameEdit.getText().length() == 0){
				showEditTextErrorMessage(mUserNameEdit);
			}else if(mPasswordEdit.getText().length() == 0){
				showEditTextErrorMessage(mPasswordEdit);
			}else if(mPinEnter.getText().length() == 0){
				showEditTextErrorMessage(mPinEnter);
			}else if(mConfirmPinEnter.getText().length() == 0){
				showEditTextErrorMessage(mConfirmPinEnter);
			}else if(!mConfirmPinEnter.getText().toString().equals(mPinEnter.getText().toString())){
				showEditTextSamePinMessage(mConfirmPinEnter);
			}else{
				mUserNameEdit.setError(null);
				mPasswordEdit.setError(null);
				mPinEnter.setError(null);
				mConfirmPinEnter.setError(null);
				// User name and password are sent without outer spaces. The PINs are compared and
				// stored exactly as typed.
				mUserName=mUserNameEdit.getText().toString().trim();
				mPassword=mPasswordEdit.getText().toString().trim();
				mProgressLayout.setVisibility(View.VISIBLE);
				new UserLogin().execute();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showEditTextErrorMessage(EditText editText){
		editText.requestFocus();
		showUIMessage(getResources().getString(R.string.edit_error));
	}
	
	private void showEditTextSamePinMessage(EditText editText){
		editText.requestFocus();
		showUIMessage(getResources().getString(R.string.same_password_label));
	}
	
	public void reset(View view) {		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(R.string.alert_reset_message);
		builder.setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				resetUserDetails();				
			}
		});
		builder.setNegativeButton(R.string.no_label, null);
		builder.show();
	}
	
	/**
	 * Wiping the stored user details makes the next start show the full sign-in form instead of
	 * the PIN-only form.
	 */
	private void resetUserDetails() {
		mUtils.setUserPin("");
		mUtils.setUserName("");
		mUtils.setUserPan("");
		mUtils.setUserExpiryDate("");
		mUtils.setUserToken("");		
		mSystemLogin=false;
		showUserScreen(mSystemLogin);
	}
	
	/**
	 * Each form has its own login and reset buttons, so they are looked up here before fontSetting
	 * uses them. mForgotPassword is only set on the user form, and fontSetting touches it only in
	 * that case.
	 */
	private void showUserScreen(boolean systemLogin){
		if(systemLogin){
			mSystemLoginView.setVisibility(View.VISIBLE);
			mUserLoginView.setVisibility(View.GONE);
			mLoginButton=(Button)findViewById(R.id.login_button_system);
			mResetButton=(Button)findViewById(R.id.reset_button_system);
			Get_App_Version_Details();
		}else{
			mSystemLoginView.setVisibility(View.GONE);
			mUserLoginView.setVisibility(View.VISIBLE);
			mLoginButton=(Button)findViewById(R.id.login_button);
			mResetButton=(Button)findViewById(R.id.reset_button);
			mForgotPassword=(TextView)findViewById(R.id.forgot_pass);
			mUserNameEdit.setText("");
			mPasswordEdit.setText("");
			mPinEnter.setText("");
			mConfirmPinEnter.setText("");
		}
		
		fontSetting(systemLogin);
	}
	
	private void fontSetting(boolean systemLogin){
		FontSettings fontSettings = new FontSettings();
		Typeface tface=fontSettings.setFonts(this, "Light");
		mLoginButton.setTypeface(tface);
		mResetButton.setTypeface(tface);
		mLoginButton.setTransformationMethod(null);
		mResetButton.setTransformationMethod(null);
		mFacebookButton.setTypeface(tface);
		mTwitterButton.setTypeface(tface);
		mGooglePlusButton.setTypeface(tface);
		mManualButton.setTypeface(tface);
		mLoginHead.setTypeface(tface);
		mRegisterHead.setTypeface(tface);
		if(systemLogin)
			mSystemPinEnter.setTypeface(tface);
		else{			
			mUserNameEdit.setTypeface(tface);
			mPasswordEdit.setTypeface(tface);
			mPinEnter.setTypeface(tface);
			mConfirmPinEnter.setTypeface(tface);
			mForgotPassword.setTypeface(tface);
		}
		mLoginButton.setText(getResources().getString(R.string.login_label));
		mResetButton.setText(getResources().getString(R.string.reset_label));
		clickHandle();
	}
	
	private void clickHandle() {
		// Done on the confirm-PIN field or the PIN-only field submits the form. Returning false
		// lets the keyboard run its default action as well.
		mConfirmPinEnter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE)
				{
					submitAction();
				}
				return false;
			}
		});
		mSystemPinEnter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE)
				{
					submitAction();
				}
				return false;
			}
		});
	}

	public void goToManualRegister(View view) {
		mSocialMediaDetails.mLastName="";
		mSocialMediaDetails.mEmail="";
		mSocialMediaDetails.mDob="";
		mSocialMediaDetails.mFirstName="";
		settingBundle();
	}	
	
	/**
	 * All stored user data and typed fields are cleared before registration starts, so nothing
	 * from an earlier user carries into it.
	 */
	private void settingBundle()
	{
		resetUserDetails();
		mUtils.setUserPin("");
		mUtils.setUserName("");
		mUtils.setUserPan("");
		mUtils.setUserExpiryDate("");
		mUtils.setUserToken("");
		mUserNameEdit.setText("");
		mPasswordEdit.setText("");
		mPinEnter.setText("");
		mConfirmPinEnter.setText("");
		Intent intent = new Intent(this, ManualRegisterActivity.class);
		intent.putExtra("firstname", mSocialMediaDetails.mFirstName);
		intent.putExtra("lastname", mSocialMediaDetails.mLastName);
		intent.putExtra("dob", mSocialMediaDetails.mDob);
		intent.putExtra("email", mSocialMediaDetails.mEmail);
		startActivity(intent);
		mProgressLayout.setVisibility(View.GONE);
		overridePendingTransition(R.anim.push_top_in, R.anim.push_top_out);
	}
	
	private void showUIMessage(String msg) {
		try {
			mAlertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
	
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			View optionsView = inflater.inflate(R.layout.currency_code_popup,null);
			
			TextView logoutlabel = (TextView) optionsView.findViewById(R.id.logout_message);
			logoutlabel.setText(msg);
		
			mAlertDialogBuilder.setView(optionsView).setPositiveButton(
					mContext.getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After three wrong PINs the stored session is wiped.
							if(mSystemLogin && mTries >= 3)
								clearSession();
						}
					});
	
			mAlertDialog = this.mAlertDialogBuilder.create();
			mAlertDialog.show();
			// The custom view is set again with zero spacing after show() so the dialog frame adds
			// no padding around it.
			mAlertDialog.setView(optionsView, 0, 0, 0, 0);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Restarts this screen with its own intent. The new onCreate finds no stored PIN and a count
	 * of zero, so it shows the full sign-in form.
	 */
	private void clearSession(){
		AppUtils utils =new AppUtils(mContext);
		utils.setUserPin("");
		utils.setUserName("");
		utils.setUserPan("");
		utils.setUserExpiryDate("");
		utils.setUserToken("");
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}
	
	private boolean isValidPin(String pin){
		AppUtils utils =new AppUtils(mContext);
		// An exact string match against the stored PIN. Nothing is trimmed.
		if(utils.getUserPin().equals(pin))
			return true;
		else
			return false;
	}
	
	private void storePin(String pin){
		AppUtils utils =new AppUtils(mContext);
		utils.setUserPin(pin);
		// A PIN that is set or confirmed starts the count of wrong tries again.
		utils.saveData("pin_tries", "");
	}
	
	
	/**
	 * Compares the entered PIN away from the main thread. The result goes back as SUCCESS (0) or
	 * FALIURE (1) in msg.what, so the view changes run in sysLoginHandler on the main thread.
	 */
	private class SystemLoginThread extends Thread {
		private static final int SUCCESS=0;
		private static final int FALIURE=1;
		@Override
		public void run() {
			if(isValidPin(mSystemPinEnter.getText().toString()))
				sysLoginHandler.sendEmptyMessage(SUCCESS);
			else
				sysLoginHandler.sendEmptyMessage(FALIURE);
		}
	}
	/**
	 * This handler is created when the activity is built on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	private Handler sysLoginHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SystemLoginThread.SUCCESS:
				// A PIN that is accepted is saved again, which also clears the stored count of
				// wrong tries.
				if(mSystemLogin)
					storePin(mSystemPinEnter.getText().toString());
				else{
					storeValue(mUser);
					storePin(mConfirmPinEnter.getText().toString());
				}
				
				mProgressLayout.setVisibility(View.GONE);
				Intent intent=new Intent(LoginActivity.this,Home.class);
				finish();
				startActivity(intent);
				if(mCurrentLang.equals("en"))
				((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
				else
					((Activity)mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
				break;
			case SystemLoginThread.FALIURE:
				// Only the PIN path reaches this handler. Each wrong PIN is saved at once, so the
				// count survives a restart. On the third one, for example 2 becomes 3, the stored
				// user data is wiped and the saved count goes back to empty. mTries stays at 3 in
				// memory, so the OK button of the message below restarts the screen through
				// clearSession.
				mTries++;
				mUtils.saveData("pin_tries", String.valueOf(mTries));
				if(mTries >= 3){
					mUtils.setUserPin("");
					mUtils.setUserName("");
					mUtils.setUserPan("");
					mUtils.setUserExpiryDate("");
					mUtils.setUserToken("");
					mUtils.saveData("pin_tries", "");
				}
				mProgressLayout.setVisibility(View.GONE);
				mSystemPinEnter.setText("");
				showUIMessage(mContext.getResources().getString(R.string.wrong_pin_label));
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; go home
			back();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen with its own slide animation instead of the default one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return false;
		}else
		return super.onKeyDown(keyCode, event);
	}

	private void back()
	{
		finish();
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private class UserLogin extends AsyncTask<Void, Void,String[]>{
		
		@Override
		protected void onPreExecute() {}
		
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Without a network mUser keeps its earlier value. onPostExecute checks the
				// network again and shows the no-network message in that case.
				if (NetworkInformation.isNetworkAvailable(mContext)) {
					mUser = new User().doUserLogin(mContext, mUserName,mPassword);
				}
			} catch (Exception e) {	
				e.printStackTrace();
				// A request that failed has no reply; an earlier attempt's answer must not stand for it.
				mUser = new User();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] s) {
			if (NetworkInformation.isNetworkAvailable(mContext)) {
				if (mUser != null) {
					// 200 means signed in. 401 shows the server's own message, and any other code
					// or a null user shows the generic server error.
					if (mUser.mStatusCode == 200) {
						try{
							if(mSystemLogin){
								storePin(mSystemPinEnter.getText().toString());
							}else{
								// Delete old data from the local database for a fresh login.
								Service.IContacts.deleteRecords(mContext);
								Service.iDashBoard.deleteRecords(mContext);
								Service.IPanCard.deleteRecords(mContext);
								Service.IFavourite.deleteRecords(mContext);
								
								// Restore the default ordering of the dashboard items.
								ArrayList<GridItem> itemList = new GridItem().initialOrderItems(mContext);
								Service.iDashBoard.insertItems(mContext,itemList);
								
								storeValue(mUser);
								storePin(mConfirmPinEnter.getText().toString());
								// Fill the saved cards (from the sign-in reply) and the favourites for the pickers.
								Service.IPanCard.insertItems(mContext, mUser.mPanDetails);
								new FavouriteList().execute();
							}
							// Cleared on every successful sign-in, for both the PIN and the full
							// login.
							mUtils.saveData(AppUtils.FCM_KEY_UPDATED,"");
							Intent intent=new Intent(LoginActivity.this,Home.class);
							// The next screen is started before this one finishes, and the
							// transition direction follows the current language.
							startActivity(intent);
							((Activity)mContext).finish();	
							if(mCurrentLang.equals("en"))
								((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
							else
								((Activity)mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
							mProgressLayout.setVisibility(View.GONE);
						}catch(Exception e){
							e.printStackTrace();
						}
					}else if(mUser.mStatusCode == 401){
						mProgressLayout.setVisibility(View.GONE);
						showUIMessage(mUser.mResponseMsg);
					}
					else {
						mProgressLayout.setVisibility(View.GONE);
						showUIMessage(getResources().getString(R.string.server_error_message));
					}
				} else {
					mProgressLayout.setVisibility(View.GONE);
					showUIMessage(getResources().getString(R.string.server_error_message));
				}
			} else {
				mProgressLayout.setVisibility(View.GONE);
				showUIMessage(getResources().getString(R.string.no_network_label));
			}
			super.onPostExecute(s);
		}
	}	


	/** Fetches the favourites of each picker's type and keeps them in the local list. */
	private class FavouriteList extends AsyncTask<Void, Void, ArrayList<Favourite>>{

		@Override
		protected ArrayList<Favourite> doInBackground(Void... params) {
			ArrayList<Favourite> favourites = new ArrayList<Favourite>();
			try {
				// Types are fetched in this order. An exception stops the loop, and the favourites
				// of the types already read are still returned and saved.
				for (String type : new String[]{"phone", "meter", "card"}) {
					for (Favourite favourite : new Favourite().getFavouriteList(mContext, type)) {
						// An empty or failed reply holds one placeholder without a type.
						if (favourite.mType != null)
							favourites.add(favourite);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return favourites;
		}

		@Override
		protected void onPostExecute(ArrayList<Favourite> favourites) {
			// Runs on the main thread after the fetch. An empty list is passed on as it is.
			Service.IFavourite.insertItems(mContext, favourites);
		}
	}

	private boolean storeValue(User user){
		
		AppUtils utils =new AppUtils(mContext);
		
		utils.setUserPan(user.mPan);
		
		utils.setUserName(user.mUserName);
		utils.setUserExpiryDate(user.mExpiryDate);
		utils.setUserToken(user.mAuthToken);
		utils.setUserImage(user.mProfilePic);
		return false;
	}

	public void actionForgotPass(View v) {
		mUserNameEdit.setText("");
		mPasswordEdit.setText("");
		mPinEnter.setText("");
		mConfirmPinEnter.setText("");
		Intent intent = new Intent(mContext, ForgotPasswordActivity.class);
		startActivity(intent);
		if(mCurrentLang.equals("en"))
			((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
		else
			((Activity)mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
	}
	
	// Rebuilds the dashboard items when the stored version code is older than this build.
	private void Get_App_Version_Details(){
		try{
			int vCode = BuildConfig.VERSION_CODE;
			AppUtils utils =new AppUtils(mContext);
			int storedCode =utils.getVersionCode();
			String vName = BuildConfig.VERSION_NAME;
			Log.d("Version:","Version Name: "+vName+"\nVersion Code: "+vCode);
			// Example: stored 5 and build 6 rebuilds the items and stores 6. On the next start 6
			// is not greater than 6, so nothing changes.
			if(vCode>storedCode){
				
				Service.iDashBoard.deleteRecords(mContext);
				utils.setVersionCode(vCode);
				ArrayList<GridItem> itemList = new GridItem().initialOrderItems(mContext);
				Service.iDashBoard.insertItems(mContext,itemList);
			}else{
				Log.d("Version:","You are using the latest version!!");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
