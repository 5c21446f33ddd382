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
 * Registration form, opened from the login screen with the extras firstname, lastname, dob and
 * email. It sends what User.doSignUp takes and shows the server's message; after a success OK
 * returns to login.
 */
public class ManualRegisterActivity extends AppCompatActivity {

	private Context mContext;
	private Toolbar mToolbar;
	private EditText mUserNameEnter, mEmailEnter, mPasswordEnter, mConfirmPasswordEnter, mFirstNameEnter,
			mMiddleNameEnter, mLastNameEnter, mPanEnter, mDobEnter, mAddressEnter, mMobileEnter;
	private Button mRegisterButton;
	private LinearLayout mProgressLayout;
	private User mUserObj = new User();
	private String mCurrentLang;
	private Boolean mTransactionStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("CURRENT_ACTIVITY: ", getClass().getSimpleName());
		setContentView(R.layout.activity_manual_register);
		mContext = this;
		mCurrentLang = new AppUtils(this).getLanguage();

		mToolbar = (Toolbar) findViewById(R.id.toolbarnew);
		mUserNameEnter = (EditText) findViewById(R.id.user_name_enter);
		mEmailEnter = (EditText) findViewById(R.id.email_enter);
		mPasswordEnter = (EditText) findViewById(R.id.password_enter);
		mConfirmPasswordEnter = (EditText) findViewById(R.id.confirm_password_enter);
		mFirstNameEnter = (EditText) findViewById(R.id.first_name_enter);
		mMiddleNameEnter = (EditText) findViewById(R.id.middle_name_enter);
		mLastNameEnter = (EditText) findViewById(R.id.last_name_enter);
		mPanEnter = (EditText) findViewById(R.id.pan_enter);
		mDobEnter = (EditText) findViewById(R.id.dob_enter);
		mAddressEnter = (EditText) findViewById(R.id.address_enter);
		mMobileEnter = (EditText) findViewById(R.id.mobile_enter);
		mRegisterButton = (Button) findViewById(R.id.register_button);
		mProgressLayout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);

		mFirstNameEnter.setText(getIntent().getStringExtra("firstname"));
		mLastNameEnter.setText(getIntent().getStringExtra("lastname"));
		mDobEnter.setText(getIntent().getStringExtra("dob"));
		mEmailEnter.setText(getIntent().getStringExtra("email"));

		setSupportActionBar(mToolbar);
		Drawable drawable = getResources().getDrawable(R.drawable.white_back_icon);
		drawable.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(drawable);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mToolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
		getSupportActionBar().setTitle(getResources().getString(R.string.register_label));

		mRegisterButton.setTypeface(new FontSettings().setFonts(this, "Light"));
		mRegisterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doUserFieldValidation();
			}
		});
	}

	private void doUserFieldValidation() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
		// The middle name and address may stay empty; every other field is required.
		EditText[] required = {mUserNameEnter, mEmailEnter, mPasswordEnter, mConfirmPasswordEnter,
				mFirstNameEnter, mLastNameEnter, mPanEnter, mDobEnter, mMobileEnter};
		for (EditText editText : required) {
			if (editText.getText().toString().trim().length() == 0) {
				editText.requestFocus();
				showUIMessage(getResources().getString(R.string.edit_error));
				return;
			}
		}
		if (!mEmailEnter.getText().toString().trim().matches(getResources().getString(R.string.emailPattern))) {
			mEmailEnter.requestFocus();
			showUIMessage(getResources().getString(R.string.enter_valid_email_label));
		} else if (!mPasswordEnter.getText().toString().equals(mConfirmPasswordEnter.getText().toString())) {
			mConfirmPasswordEnter.requestFocus();
			showUIMessage(getResources().getString(R.string.same_password_label));
		} else {
			mTransactionStarted = true;
			mProgressLayout.setVisibility(View.VISIBLE);
			new Register().execute();
		}
	}

	private String text(EditText editText) {
		return editText.getText().toString().trim();
	}

	private class Register extends AsyncTask<Void, Void, String[]> {
		private String[] mFields;

		@Override
		protected void onPreExecute() {
			mFields = new String[]{text(mUserNameEnter), text(mEmailEnter), text(mPasswordEnter),
					text(mConfirmPasswordEnter), text(mFirstNameEnter), text(mMiddleNameEnter), text(mLastNameEnter),
					text(mPanEnter), text(mDobEnter), text(mAddressEnter), text(mMobileEnter)};
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				if (NetworkInformation.isNetworkAvailable(mContext)) {
					mUserObj = new User().doSignUp(mContext, "", mFields[0], mFields[1], mFields[2], mFields[3],
							mFields[4], mFields[5], mFields[6], mFields[7], mFields[8], mFields[9], mFields[10]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mTransactionStarted = false;
			mProgressLayout.setVisibility(View.GONE);
			if (!NetworkInformation.isNetworkAvailable(mContext)) {
				showUIMessage(getResources().getString(R.string.no_network_label));
			} else if (mUserObj.mResponseMsg == null) {
				showUIMessage(getResources().getString(R.string.server_error_message));
			} else {
				showUIMessage(mUserObj.mResponseMsg);
			}
			super.onPostExecute(result);
		}
	}

	private void showUIMessage(String message) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View v = ((Activity) mContext).getLayoutInflater().inflate(R.layout.currency_code_popup, null);
			((TextView) v.findViewById(R.id.logout_message)).setText(message);
			builder.setView(v).setPositiveButton(getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A registered user goes back to login to sign in.
					if (mUserObj.mStatusCode == 200) {
						back();
					}
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			alertDialog.setView(v, 0, 0, 0, 0);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			back();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		if (mTransactionStarted) {
			Toast.makeText(mContext, getResources().getString(R.string.Warnning_msg), Toast.LENGTH_SHORT).show();
		} else {
			finish();
			if (mCurrentLang.equals("en"))
				overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
			else
				overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
		}
	}
}
