package com.dordelin.cma;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.model.PanDetails;
import com.dordelin.netconnect.NetworkInformation;
import com.dordelin.values.AppUtils;

import java.util.Calendar;

/**
 * PanCardEditActivity Class - Used to add or edit pan cards
 */
public class PanCardEditActivity extends AppCompatActivity {
	private EditText mPanNameEditText, mPanEditText, mConfirmPanEditText,
			mExpEditText;
	private TextView mPanTypeFloatLabel, mPanTypeEditText;
	private CheckBox mIsDefaultCheck;
	private Context mContext;
	private AlertDialog.Builder mAlertDialogBuilder;
	private int mPanId;
	private Calendar mCalendar;
	private int mYear, mMonth, mDay;
	private Typeface mFontFace;
	private Point point;
	private String mExpDateString, mCurrentLang, mPanTypeString;
	private PanDetails mPanDetails, mPanDetailsResponse;
	private Boolean isNewPan = false, mChangesDone = false,
			mIsForeGround = true, mTransactionStarted = false,
			mServicePaused = false;
	private AlertDialog mAlertDialog;
	private LinearLayout mProgressLayout;
	private static PanCardEditActivity mPanCardEditActivity;
	private DatePickerDialog mDatePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("CURRENT_ACTIVITY: ", this.getClass().getSimpleName());
		setContentView(R.layout.activity_pan_edit_layout);
		AppVisibilityStatus.activityResumed();
		mPanCardEditActivity = this;
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		mContext = this;
		mCurrentLang = new AppUtils(PanCardEditActivity.this).getLanguage();
		mPanDetails = new PanDetails();
		mPanDetailsResponse = new PanDetails();
		// A missing "pandetails" extra leaves mPanDetails null, which skips setUIValues so the
		// form starts empty; a missing extras bundle itself would throw here.
		mPanDetails = getIntent().getExtras().getParcelable("pandetails");
		isNewPan = getIntent().getExtras().getBoolean("feature");
		uiSettings();
	}

	@Override
	public void onResume() {
		super.onResume();
		handleActionbar();
		// When the app was not visible before this resume, the keyboard and any open dialog are
		// dropped and the user is re-verified before the visibility flag is set again.
		mIsForeGround = AppVisibilityStatus.isActivityVisible();
		if (!mIsForeGround) {
			hideSoftKeyboard();
			if (mAlertDialog != null && mAlertDialog.isShowing()) {
				mAlertDialog.dismiss();
			}
			new AppBackGroundSessionHandler().verifyUser(PanCardEditActivity.this, getResources().getString(R.string.class_label_pan_edit));
		}
		AppVisibilityStatus.activityResumed();
	}

	/**
	 * Called from outside through getInstance; replays the last service result only while
	 * mServicePaused is set.
	 */
	public void activityResumed() {
		if (mServicePaused)
			serviceSuccess();
	}

	/**
	 * Returns the most recently created instance, which may belong to an activity that has already
	 * finished.
	 */
	public static PanCardEditActivity getInstance(){
		return mPanCardEditActivity;
	}

	private void handleActionbar() {
		final Drawable upArrow = getResources().getDrawable(
				R.drawable.white_back_icon);
		upArrow.setColorFilter(
				getResources().getColor(R.color.color_white),
				PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.title_activity_pan_card_edit);
	}

	@SuppressWarnings("deprecation")
	private void uiSettings() {
		mPanNameEditText = (EditText) findViewById(R.id.pan_name);
		mPanTypeEditText = (TextView) findViewById(R.id.pan_type);
		mPanEditText = (EditText) findViewById(R.id.pan_number);
		mConfirmPanEditText = (EditText) findViewById(R.id.confirm_pan_number);
		mExpEditText = (EditText) findViewById(R.id.expiry_date);
		mIsDefaultCheck = (CheckBox) findViewById(R.id.checkbox_id);
		mProgressLayout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
		mPanTypeFloatLabel = (TextView) findViewById(R.id.type_float);
		final float scale = getResources().getDisplayMetrics().density;
		// Adds 10dp of left padding, converted to pixels and rounded, e.g. 10 * 2.0 + 0.5 gives 20
		// px.
		mIsDefaultCheck.setPadding(
				mIsDefaultCheck.getPaddingLeft() + (int) (10.0f * scale + 0.5f),
				mIsDefaultCheck.getPaddingTop(),
				mIsDefaultCheck.getPaddingRight(),
				mIsDefaultCheck.getPaddingBottom());
		mCalendar = Calendar.getInstance();
		mYear = mCalendar.get(Calendar.YEAR);
		mMonth = mCalendar.get(Calendar.MONTH);
		mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		mExpEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(2222);
			}
		});
		fontSettings();
	}

	/**
	 * Setting font face for all fields
	 */
	private void fontSettings() {
		mFontFace = new FontSettings()
				.setFonts(PanCardEditActivity.this, "Light");
		mPanNameEditText.setTypeface(mFontFace);
		mPanTypeEditText.setTypeface(mFontFace);
		mPanEditText.setTypeface(mFontFace);
		mConfirmPanEditText.setTypeface(mFontFace);
		mExpEditText.setTypeface(mFontFace);
		mIsDefaultCheck.setTypeface(mFontFace);
		mPanTypeEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFilterPopup();
			}
		});
		if (null != mPanDetails)
			setUIValues();
	}

	/**
	 * Populating pan card details passed in the intent
	 */
	private void setUIValues() {
		mPanId = mPanDetails.mPanId;
		mExpDateString = new AppUtils(mContext)
				.getFormattedExpDate(mPanDetails.mPanExpDate);
		mPanNameEditText.setText(mPanDetails.mPanName);
		mPanTypeString = mPanDetails.mPanType;
		// The list value from the stored card maps to the ATM type; every other value, including
		// unknown ones, is shown as cash.
		if (mPanDetails.mPanType
				.equals(getResources().getString(R.string.pan_type_atm_value_list))) {
			mPanTypeString = getResources().getString(
					R.string.pan_type_atm_value);
			mPanTypeEditText.setText(getResources().getString(
					R.string.pan_type_atm));
		} else {
			mPanTypeString = getResources().getString(
					R.string.pan_type_cash_value);
			mPanTypeEditText.setText(getResources().getString(
					R.string.pan_type_cash));
		}
		mPanTypeFloatLabel.setVisibility(View.VISIBLE);
		mPanEditText.setText(mPanDetails.mNumber);
		mConfirmPanEditText.setText(mPanDetails.mNumber);
		mExpEditText.setText(new AppUtils(mContext)
				.getFormattedExpDate(mPanDetails.mPanExpDate));
		if (mPanDetails.mIsDefault)
			mIsDefaultCheck.setChecked(true);
		else
			mIsDefaultCheck.setChecked(false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		int[] location = new int[2];
		TextView button = ((TextView) findViewById(R.id.pan_type));
		button.getLocationOnScreen(location);
		point = new Point();
		point.x = location[0];
		point.y = location[1];
	}

	/**
	 * Shows the pan type pop up of the screen.
	 */
	private void showFilterPopup() {
		LinearLayout viewGroup = (LinearLayout) ((Activity) mContext)
				.findViewById(R.id.popup);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.pan_type_list, viewGroup);
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		final PopupWindow popup = new PopupWindow(layout,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		popup.setFocusable(true);
		// Position the popup just below the pan type field
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, 40,
				point.y + 130);
		TextView atmType = (TextView) layout.findViewById(R.id.atm_type);
		atmType.setTypeface(mFontFace);
		atmType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				mPanTypeEditText.setText(R.string.pan_type_atm);
				mPanTypeFloatLabel.setVisibility(View.VISIBLE);
				mPanTypeString = getResources().getString(R.string.pan_type_atm_value);
			}
		});
		TextView cashType = (TextView) layout.findViewById(R.id.cash_type);
		cashType.setTypeface(mFontFace);
		cashType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				mPanTypeFloatLabel.setVisibility(View.VISIBLE);
				mPanTypeEditText.setText(R.string.pan_type_cash);
				mPanTypeString = getResources().getString(R.string.pan_type_cash_value);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 2222:
			mDatePicker = new DatePickerDialog(mContext, pickerListener, mYear,
					mMonth, mDay){
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					// Hides the platform day spinner by its resource id so only month and year can
					// be picked; the checks cover a zero id or a missing view.
					int day = getContext().getResources().getIdentifier(
							"android:id/day", null, null);
					if(day != 0){
						View dayPicker = findViewById(day);
						if(dayPicker != null){
							dayPicker.setVisibility(View.GONE);
						}
					}
				}
			};
			mDatePicker.getDatePicker().setSpinnersShown(true);
			mDatePicker.getDatePicker().setCalendarViewShown(false);
			// Dates before the moment this screen was created cannot be chosen.
			mDatePicker.getDatePicker().setMinDate(
					mCalendar.getTimeInMillis());
			return mDatePicker;
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,final int selectedMonth,
				int selectedDay) {
			mYear = selectedYear;
			// DatePicker months are zero-based, so one is added here; mMonth is then one-based and
			// is handed back to the picker the next time the dialog is built.
			mMonth = selectedMonth + 1;
			mDay = selectedDay;
			// expDay is assigned but never feeds the expiry string, which holds only month and
			// year.
			int expDay = mDay;
			String expMonth = mMonth + "";
			if (mMonth < 10) {
				expMonth = "0" + mMonth;
			}
			if (mDay < 10) {
				expDay = mDay;
			}
			// The stored value keeps only the last two year digits while the field shows all four,
			// e.g. picking March 2027 stores "03/27" and displays "03/2027".
			mExpDateString = expMonth + "/" + (mYear + "").substring(2, 4);
			mExpEditText.setText(expMonth + "/" + mYear);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pan_edit, menu);
		menu.findItem(R.id.edit_button).setIcon(R.drawable.keyboard_done);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.edit_button:
			submitChanges();
			return true;
		case android.R.id.home:
			back();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Override method to get the key code on back button pressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// Returning false after calling back() keeps the system from also finishing the
			// activity, so back() alone decides whether to leave.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Method to return to previous activity.
	 */
	private void back() {
		// While a request is running, leaving the screen is refused so the pending result is not
		// lost.
		if (mTransactionStarted)
			Toast.makeText(mContext,
					getResources().getString(R.string.Warnning_msg),
					Toast.LENGTH_SHORT).show();
		else {
			finish();
			if (mCurrentLang.equals("en")) {
				((Activity) mContext).overridePendingTransition(
						R.anim.in_from_left, R.anim.disappear);
			} else {
				((Activity) mContext).overridePendingTransition(
						R.anim.in_from_right, R.anim.disappear);
			}
		}
	}

	private void hideSoftKeyboard() {
		try {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	private void submitChanges() {
		hideSoftKeyboard();
		// Fields are checked in screen order and only the first problem is reported; a mismatched
		// confirm number is cleared so it must be typed again.
		if (mPanNameEditText.getText().length() == 0)
			showEditTextErrorMessage(mPanNameEditText);
		else if (mPanEditText.getText().length() == 0)
			showEditTextErrorMessage(mPanEditText);
		else if (mConfirmPanEditText.getText().length() == 0)
			showEditTextErrorMessage(mConfirmPanEditText);
		else if (!mConfirmPanEditText.getText().toString()
				.equals(mPanEditText.getText().toString()))
			useSameNumber(mConfirmPanEditText);
		else if (mExpEditText.getText().length() == 0)
			showEditTextErrorMessage(mExpEditText);
		else {
			// Builds a new object so the submitted data comes only from the form; mPanId keeps the
			// id of the card being edited.
			mPanDetails = new PanDetails();
			mPanDetails.mPanId = mPanId;
			mPanDetails.mPanName = mPanNameEditText.getText().toString().trim();
			mPanDetails.mPanType = mPanTypeString;
			mPanDetails.mNumber = mPanEditText.getText().toString().trim();
			mPanDetails.mPanExpDate = mExpDateString;
			mPanDetails.mIsDefault = mIsDefaultCheck.isChecked();
			mProgressLayout.setVisibility(View.VISIBLE);
			// Set before the task starts and cleared in onPostExecute, blocking back navigation in
			// between.
			mTransactionStarted = true;
			cursorVisibleStatus(false);
			if (isNewPan)
				new AddPanDetails().execute();
			else
				new EditPanDetails().execute();
		}
	}

	private void cursorVisibleStatus(Boolean status) {
		mPanNameEditText.setCursorVisible(status);
		mConfirmPanEditText.setCursorVisible(status);
		mPanEditText.setCursorVisible(status);
	}

	private void useSameNumber(EditText editText) {
		editText.requestFocus();
		editText.setText("");
		showUIMessage(getResources().getString(R.string.use_same_number_error));
	}

	private void showEditTextErrorMessage(EditText editText) {
		editText.requestFocus();
		showUIMessage(getResources().getString(R.string.edit_error));
	}

	private class EditPanDetails extends AsyncTask<Void, Void, String[]> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// With no network the response keeps its previous value; serviceSuccess then
				// reports the missing network instead.
				if (NetworkInformation.isNetworkAvailable(mContext))
					mPanDetailsResponse = new PanDetails().editPan(mContext,
							mPanDetails);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mTransactionStarted = false;
			// Marks the result as pending so activityResumed can show it again if the first dialog
			// was lost while the app was in the background; cleared only when the dialog's OK is
			// pressed.
			mServicePaused = true;
			serviceSuccess();
			super.onPostExecute(result);
		}
	}

	private class AddPanDetails extends AsyncTask<Void, Void, String[]> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				if (NetworkInformation.isNetworkAvailable(mContext))
					mPanDetailsResponse = new PanDetails().addnewPan(mContext,
							mPanDetails);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mTransactionStarted = false;
			mServicePaused = true;
			serviceSuccess();
			super.onPostExecute(result);
		}
	}

	private void serviceSuccess() {
		if (NetworkInformation.isNetworkAvailable(mContext)) {
			mProgressLayout.setVisibility(View.GONE);
			// A null response is taken as no reply, so the server error is shown and the cursors
			// come back.
			if (mPanDetailsResponse == null)
				mPanDetailsResponse = new PanDetails();
			if (mPanDetailsResponse.mStatusCode == 200) {
				mChangesDone = true;
				showUIMessage(mContext.getResources().getString(
						R.string.pan_add_succ));
			} else if (mPanDetailsResponse.mStatusCode == 401) {
				showUIMessage(mContext.getResources().getString(
						R.string.server_error_message));
			} else {
				// A reply without a message (no reply at all, or a body that is not JSON) is a
				// server failure.
				showUIMessage(mPanDetailsResponse.mResponseMsg != null ? mPanDetailsResponse.mResponseMsg
						: mContext.getResources().getString(R.string.server_error_message));
			}
		} else {
			mProgressLayout.setVisibility(View.GONE);
			showUIMessage(mContext.getResources().getString(
					R.string.no_network_label));
		}
		cursorVisibleStatus(true);
	}

	private void showUIMessage(String msg) {
		try {
			TextView message;
			mAlertDialogBuilder = new AlertDialog.Builder(
					PanCardEditActivity.this);
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			View convertView = inflater.inflate(R.layout.currency_code_popup,
					null);
			message = (TextView) convertView.findViewById(R.id.logout_message);
			message.setText(msg);
			mAlertDialogBuilder
					.setView(convertView)
					.setPositiveButton(
							mContext.getResources().getString(
									R.string.ok_label),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									mServicePaused = false;
									// mPanDetailsResponse always holds an object here, since it
									// starts as an empty PanDetails and serviceSuccess replaces a
									// null one; 202 is accepted as success here although
									// serviceSuccess treats only 200 as success.
									if (mPanDetailsResponse.mStatusCode == 200
											|| mPanDetailsResponse.mStatusCode == 202) {
										upDateSuccess();

									} else if (mPanDetailsResponse.mStatusCode == 401) {
										clearSession();
									}
								}
							});

			mAlertDialog = mAlertDialogBuilder.create();
			mAlertDialog.show();
			mAlertDialog.setCancelable(false);
			mAlertDialog.setView(convertView, 0, 0, 0, 0);
		} catch (Exception e) {
		}
	}

	private void upDateSuccess() {
		Intent intent = new Intent();
		intent.putExtra("status", mChangesDone);
		// Result code 60 and the "status" extra carry whether the change succeeded back to the
		// caller.
		setResult(60, intent);
		if (mCurrentLang.equals("en")) {
			((Activity) mContext).overridePendingTransition(
					R.anim.in_from_left, R.anim.disappear);
		} else {
			((Activity) mContext).overridePendingTransition(
					R.anim.in_from_right, R.anim.disappear);
		}
		((Activity) mContext).finish();
	}

	/**
	 * Clear user session by removing all values and go to login screen
	 */
	private void clearSession() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProgressDialog
						.show(mContext,
								"",
								mContext.getResources().getString(
										R.string.logout_msg), true);
			}
		});
		AppUtils appUtil = new AppUtils(mContext);
		// Stored credentials are overwritten with empty strings before the login screen is opened.
		appUtil.setUserPin("");
		appUtil.setUserName("");
		appUtil.setUserPan("");
		appUtil.setUserExpiryDate("");
		appUtil.setUserToken("");
		// The Home instance is finished so back from login cannot return into the signed-out
		// session.
		Home.getInstance().finish();
		Intent intent = new Intent(mContext, LoginActivity.class);
		mContext.startActivity(intent);
		if (mCurrentLang.equals("en")) {
			((Activity) mContext).overridePendingTransition(
					R.anim.in_from_left, R.anim.disappear);
		} else {
			((Activity) mContext).overridePendingTransition(
					R.anim.in_from_right, R.anim.disappear);
		}
		((Activity) mContext).finish();
	}
}
