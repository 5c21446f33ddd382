package com.dordelin.cma;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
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
import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.model.ChangePassword;
import com.dordelin.netconnect.NetworkInformation;
import com.dordelin.values.AppUtils;

/**
 * Screen for changing the password. Validation runs on the UI thread, the request runs on a
 * background task, and the result is shown in a non-cancelable dialog. While a request is in
 * flight, back navigation is blocked.
 */
public class ChangePasswordActivity extends AppCompatActivity {

	private Toolbar mToolbar;
	private Button mSubmitButton;
	private ChangePasswordTask mTaskObj;

	private ChangePassword mChangeObj;
	private Context mContext;

	private LinearLayout mProgressLayout;

	private String mOldPasswordText;
	private EditText mOldPassEdit;
	private EditText mNewPasswordEdit, mConfirmPassword;
	private String mNewPasswordText, mConfirmNewPassword;

	private String mCurrentLang;
	private AlertDialog mAlertDialog;
	private AlertDialog.Builder mAlertDialogBuilder;
	/**
	 * Holds the last created instance so other code can reach it through getInstance(). It is
	 * never cleared, so it can point at an activity that has already finished.
	 */
	private static ChangePasswordActivity mChangePasswordActivity;
	/**
	 * Set when a request starts and cleared in serviceSuccess(). back() refuses to close the
	 * screen while it is true.
	 */
	private Boolean mTransactionStarted = false;
	/**
	 * Set when a result has arrived and cleared when the user taps OK. activityResumed() uses it
	 * to show the result again if the dialog was not acknowledged.
	 */
	private Boolean mServicePaused = false;
	private Boolean mIsForeGround = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("CURRENT_ACTIVITY: ", getClass().getSimpleName());
		setContentView(R.layout.activity_change_password);
		AppVisibilityStatus.activityResumed();
		mChangePasswordActivity = this;
		mChangeObj = new ChangePassword();
		mToolbar = (Toolbar) findViewById(R.id.toolbarnew);
		mSubmitButton = (Button) findViewById(R.id.change_pin_button);
		mOldPassEdit = (EditText) findViewById(R.id.old_pass_edit);
		mNewPasswordEdit = (EditText) findViewById(R.id.new_password_edit);
		mConfirmPassword = (EditText) findViewById(R.id.confirm_password_edit);
		mProgressLayout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
		mContext = this;
		mCurrentLang = new AppUtils(ChangePasswordActivity.this).getLanguage();
		// An AsyncTask can run only once. buttonSubmitAction() replaces this instance once its
		// status is FINISHED.
		mTaskObj = new ChangePasswordTask();

		setSupportActionBar(mToolbar);
		handleActionbar();

		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doUserFieldValidation();
			}
		});

		mConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done key on the confirm field submits. Returning false lets the
				// editor's default handling continue as well.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					doUserFieldValidation();
				}
				return false;
			}
		});
		fontSetting();
	}

	public static ChangePasswordActivity getInstance() {
		return mChangePasswordActivity;
	}

	private void fontSetting() {
		Typeface fontStyle = new FontSettings().setFonts(ChangePasswordActivity.this, "Light");
		mSubmitButton.setTypeface(fontStyle);
		mOldPassEdit.setTypeface(fontStyle);
		mNewPasswordEdit.setTypeface(fontStyle);
		mConfirmPassword.setTypeface(fontStyle);
	}

	@Override
	public void onResume() {
		super.onResume();
		handleActionbar();
		// A false visibility flag here means the app came back from the background. Any open
		// result dialog is dismissed and the user is sent through session verification before the
		// visibility flag is reset below.
		mIsForeGround = AppVisibilityStatus.isActivityVisible();
		if (!mIsForeGround) {
			if (mAlertDialog != null && mAlertDialog.isShowing()) {
				mAlertDialog.dismiss();
			}
			new AppBackGroundSessionHandler().verifyUser(ChangePasswordActivity.this, getResources().getString(R.string.class_label_change_pass));
		}
		AppVisibilityStatus.activityResumed();
	}

	/**
	 * Called from outside. It shows the result again only while a result is waiting to be
	 * acknowledged.
	 */
	public void activityResumed() {
		if (mServicePaused == true) {
			serviceSuccess();
		}
	}

	private void handleActionbar() {
		Drawable drawable = getResources().getDrawable(R.drawable.white_back_icon);
		drawable.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(drawable);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mToolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
		getSupportActionBar().setTitle(getResources().getString(R.string.change_password_label));

	}

	/**
	 * Checks run in field order, and only the first failure is reported. A mismatch clears the
	 * confirm field so it must be retyped. The comparison uses the untrimmed text, while the
	 * values that are sent are trimmed.
	 */
	private void doUserFieldValidation() {
		hideSoftKeyboard();
		if (mOldPassEdit.getText().length() == 0) {
			showEditTextErrorMessage(mOldPassEdit);
		} else if (mNewPasswordEdit.getText().length() == 0) {
			showEditTextErrorMessage(mNewPasswordEdit);
		} else if (mConfirmPassword.getText().length() == 0) {
			showEditTextErrorMessage(mConfirmPassword);
		} else if (!mNewPasswordEdit.getText().toString().equals(mConfirmPassword.getText().toString())) {
			showEditTextSameMessage(mConfirmPassword);
		} else {
			buttonSubmitAction();
		}
	}

	private void hideSoftKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			// If nothing has focus, getCurrentFocus() returns null. The resulting exception is
			// swallowed, so validation still goes ahead.
			imm.hideSoftInputFromWindow(ChangePasswordActivity.this.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	private void buttonSubmitAction() {
		// A second submit while the request runs is ignored; that request's result still follows.
		if (mTaskObj.getStatus() == AsyncTask.Status.RUNNING)
			return;
		// The flag is raised before the task starts, so a back press during the request only shows
		// a warning.
		mTransactionStarted = true;
		mProgressLayout.setVisibility(View.VISIBLE);
		mOldPasswordText = mOldPassEdit.getText().toString().trim();
		mNewPasswordText = mNewPasswordEdit.getText().toString().trim();
		mConfirmNewPassword = mConfirmPassword.getText().toString().trim();
		cursorVisibleStatus(false);
		// A FINISHED task cannot run again, so it is replaced; a PENDING one is executed as it is.
		if (mTaskObj.getStatus() == AsyncTask.Status.FINISHED) {
			mTaskObj = new ChangePasswordTask();
		}
		mTaskObj.execute();
	}

	private void showEditTextErrorMessage(EditText editText) {
		editText.requestFocus();
		showUIMessage(getResources().getString(R.string.edit_error));
	}

	private void showEditTextSameMessage(EditText editText) {
		editText.requestFocus();
		editText.setText("");
		showUIMessage(getResources().getString(R.string.same_password_label));
	}

	private void cursorVisibleStatus(Boolean visible) {
		mOldPassEdit.setCursorVisible(visible);
		mNewPasswordEdit.setCursorVisible(visible);
		mConfirmPassword.setCursorVisible(visible);
	}

	private class ChangePasswordTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				if (NetworkInformation.isNetworkAvailable(mContext)) {
					mChangeObj = new ChangePassword().changePassword(mContext, mOldPasswordText, mNewPasswordText, mConfirmNewPassword);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A request that failed has no reply; an earlier attempt's result must not stand for it.
				mChangeObj = new ChangePassword();
			}
			return null;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String[] result) {
			mIsForeGround = AppVisibilityStatus.isActivityVisible();
			// Marks the result as waiting for acknowledgement before showing it, so
			// activityResumed() can redisplay it.
			mServicePaused = true;
			serviceSuccess();
			super.onPostExecute(result);
		}
	}

	/**
	 * Hides the progress layout and maps the status code to a message: 200 shows the server's own
	 * message, 401 the session error, anything else a generic server error. Connectivity is
	 * checked again here.
	 */
	private void serviceSuccess() {
		if (NetworkInformation.isNetworkAvailable(mContext)) {
			mProgressLayout.setVisibility(View.GONE);
			// Returning early leaves mTransactionStarted set to true, so back navigation stays
			// blocked.
			if (mChangeObj == null)
				return;
			if (mChangeObj.mStatusCode == 200) {
				cursorVisibleStatus(true);
				showUIMessage(mChangeObj.mResponseMsg);
			} else if (mChangeObj.mStatusCode == 401) {
				cursorVisibleStatus(true);
				showUIMessage(mContext.getResources().getString(R.string.session_error));
			} else {
				cursorVisibleStatus(true);
				showUIMessage(mContext.getResources().getString(R.string.server_error_message));
			}
		} else {
			cursorVisibleStatus(true);
			mProgressLayout.setVisibility(View.GONE);
			showUIMessage(mContext.getResources().getString(R.string.no_network_label));
		}
		mTransactionStarted = false;
	}

	private void showUIMessage(String message) {
		try {
			mAlertDialogBuilder = new AlertDialog.Builder(ChangePasswordActivity.this);
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			View convertView = inflater.inflate(R.layout.currency_code_popup, null);
			TextView messageText = (TextView) convertView.findViewById(R.id.logout_message);
			messageText.setText(message);
			mAlertDialogBuilder.setView(convertView).setPositiveButton(mContext.getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					mServicePaused = false;
					// Only a successful change closes the screen after OK. Every other outcome
					// leaves the form open for another attempt.
					if (mChangeObj.mStatusCode == 200) {
						back();
					}
				}
			});
			mAlertDialog = mAlertDialogBuilder.create();
			mAlertDialog.show();
			// Cancelable is switched off so the dialog can be closed only through OK, which is
			// where mServicePaused is reset.
			mAlertDialog.setCancelable(false);
			mAlertDialog.setView(convertView, 0, 0, 0, 0);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				back();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false while back() handles navigation means the default back behaviour never
		// runs here. finish() is reached only through back().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void back() {
		if (mTransactionStarted) {
			Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.Warnning_msg), Toast.LENGTH_SHORT).show();
		} else {
			ChangePasswordActivity.this.finish();
			// The exit animation direction follows the language: English slides in from the left,
			// every other language from the right.
			if (mCurrentLang.equals("en")) {
				ChangePasswordActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
			} else {
				ChangePasswordActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
			}
		}
	}

	public void doneClicked(Context context) {
		((ChangePasswordActivity) context).doUserFieldValidation();
	}

}
