package com.dordelin.cma;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.model.Favourite;
import com.dordelin.netconnect.NetworkInformation;
import com.dordelin.values.AppUtils;

/**
 * Class to perform all the operations related to EditFavourite
 * Class handling EditFavourite processing
 * Class to send details inside view to server and handle the response from server.
 *
 */
public class EditFavourite extends AppCompatActivity {
    private static EditFavourite mEditFavourite;

    private Toolbar mToolbar;
    private EditText mName;
    private EditText mNumber;
    private EditText mConfirmNumber;
    private RadioButton mRadioPan, mMerchant, mRadioPhone, mRadioMeter;
    private String mCurrentLang;
    private AlertDialog mAlertDialog;
    private AlertDialog.Builder mAlertDialogBuilder;
    private Button mSubmitButton;
    private Context mContext;
    private LinearLayout mProgressLayout;
    private String mType;
    private RadioGroup mGroup;
    private Favourite mFavourite, mResponseDetails;

    private int mOldId;
    private Boolean mChangesDone = false;

    private Boolean mIsForeGround = true;
    private Boolean mTransactionStarted = false;
    private Boolean mServicePaused = false;

    /**
     * To identify current activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static reference lets other classes reach this activity through getInstance. It is
        // not cleared on destroy.
        mEditFavourite = this;
        Log.d("CURRENT_ACTIVITY: ", getClass().getSimpleName());
        setContentView(R.layout.activity_add_new_favourite);

        // Application activity status
        AppVisibilityStatus.activityResumed();

        /** Favourite form controls **/
        mToolbar = (Toolbar) findViewById(R.id.toolbarInclude);
        mName = (EditText) findViewById(R.id.name);
        mNumber = (EditText) findViewById(R.id.add_number);
        mConfirmNumber = (EditText) findViewById(R.id.confirm_number);
        mSubmitButton = (Button) findViewById(R.id.submit_button);
        mGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        mRadioPhone = (RadioButton) findViewById(R.id.radiophone);
        mRadioMeter = (RadioButton) findViewById(R.id.radiometer);
        mRadioPan = (RadioButton) findViewById(R.id.radiopan);
        mMerchant = (RadioButton) findViewById(R.id.radiomerchant);
        mProgressLayout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        mContext = EditFavourite.this;

        /** Getting current language set to the locale **/
        mCurrentLang = new AppUtils(EditFavourite.this).getLanguage();

        mFavourite = new Favourite();
        mResponseDetails = new Favourite();

        setSupportActionBar(mToolbar);

        /** Favourite request perform action **/
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAction();
            }
        });

        /** Done key action to perform the submit button action using key board **/
        mConfirmNumber.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitAction();
                }
                // Returning false leaves the default handling of the Done key in place after the
                // submit.
                return false;
            }
        });

        // This starts the setup chain: radio listener, then fonts, then bundle values. The
        // listener is registered before getValuesFromBundle checks a button, so mType is set by
        // the listener as well as directly.
        radioGroupTypeClickHandling();
    }

    /**
     * @return current activity instance
     */
    public static EditFavourite getInstance() {
        return mEditFavourite;
    }

    /**
     * To handle Type of the Favourite
     */
    private void radioGroupTypeClickHandling() {
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radiopan:
                        // These strings are the type values sent with the favourite.
                        // getValuesFromBundle compares against the same values.
                        mType = "card";
                        break;
                    case R.id.radiometer:
                        mType = "meter";
                        break;
                    case R.id.radiophone:
                        mType = "phone";
                        break;
                    case R.id.radiomerchant:
                        mType = "merchant";
                        break;
                }
            }

        });
        fontSetting();
    }

    /**
     * To set the font for all the controls and item in the view.
     */
    private void fontSetting() {
        /** Font Setting for App **/
        FontSettings customFonts = new FontSettings();
        Typeface myTypeface = customFonts.setFonts(this, "Light");

        mSubmitButton.setTypeface(myTypeface);
        mName.setTypeface(myTypeface);
        mNumber.setTypeface(myTypeface);
        mConfirmNumber.setTypeface(myTypeface);
        mRadioPhone.setTypeface(myTypeface);
        mRadioMeter.setTypeface(myTypeface);

        getValuesFromBundle();
    }

    /**
     * To get values from previous screen using bundle and set this value to current view item
     */
    private void getValuesFromBundle() {
        // Expects the launching intent to carry a Favourite under the "details" key. If that value
        // is null, the fields stay empty and mType stays unset until a radio button is chosen.
        Bundle bundle = EditFavourite.this.getIntent().getExtras();
        /** To get details from activity using bundle **/
        mFavourite = bundle.getParcelable("details");

        if (mFavourite != null) {
            mName.setText(mFavourite.mName);
            mNumber.setText(mFavourite.mNumber);
            mConfirmNumber.setText(mFavourite.mNumber);

            // Places each cursor at the end of the prefilled text.
            mName.setSelection(mFavourite.mName.length());
            mNumber.setSelection(mFavourite.mNumber.length());
            mConfirmNumber.setSelection(mFavourite.mNumber.length());
            // Keeps the id of the favourite as it was passed in, before any user edits.
            mOldId = mFavourite.mId;

            // Any type other than phone, meter or merchant falls back to card.
            if (mFavourite.mType.equals("phone")) {
                mRadioPhone.setActivated(true);
                mRadioMeter.setActivated(false);
                mRadioPan.setActivated(false);
                mMerchant.setActivated(false);

                mRadioPhone.setChecked(true);
                mRadioMeter.setChecked(false);
                mRadioPan.setChecked(false);
                mMerchant.setChecked(false);
                mType = "phone";

            } else if (mFavourite.mType.equals("meter")) {
                mRadioPhone.setActivated(false);
                mRadioMeter.setActivated(true);
                mRadioPan.setActivated(false);
                mMerchant.setActivated(false);

                mRadioPhone.setChecked(false);
                mRadioMeter.setChecked(true);
                mRadioPan.setChecked(false);
                mMerchant.setChecked(false);
                mType = "meter";
            } else if (mFavourite.mType.equals("merchant")) {
                mRadioPhone.setActivated(false);
                mRadioMeter.setActivated(false);
                mRadioPan.setActivated(false);
                mMerchant.setActivated(true);

                mRadioPhone.setChecked(false);
                mRadioMeter.setChecked(true);
                mRadioPan.setChecked(false);
                mMerchant.setChecked(true);
                mType = "merchant";
            } else {
                mRadioPhone.setActivated(false);
                mRadioMeter.setActivated(false);
                mRadioPan.setActivated(true);
                mMerchant.setActivated(false);

                mRadioPhone.setChecked(false);
                mRadioMeter.setChecked(false);
                mRadioPan.setChecked(true);
                mMerchant.setChecked(false);
                mType = "card";
            }
        }
    }

    /**
     * To perform the component state when the activity returned to view.
     */
    @Override
    public void onResume() {
        super.onResume();
        handleActionbar();
        hideSoftKeyboard();

        // Visibility is read before activityResumed marks the app visible again. A false value
        // means the app came back from the background, so the user must be verified again.
        mIsForeGround = AppVisibilityStatus.isActivityVisible();
        if (!mIsForeGround) {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            new AppBackGroundSessionHandler().verifyUser(EditFavourite.this, getResources().getString(R.string.class_label_edit_fav));
        }
        AppVisibilityStatus.activityResumed();
    }

    public void activityResumed() {
        /** To check the service is paused **/
        if (mServicePaused) {
            // Replays the last response when the activity is resumed while a result is still
            // waiting for acknowledgement.
            serviceSuccess(); // return from suspension
        }
    }

    /**
     * To set the back button to action bar in toolbar
     */
    private void handleActionbar() {
        Drawable upArrow = getResources().getDrawable(R.drawable.white_back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
        getSupportActionBar().setTitle(getResources().getString(R.string.class_label_edit_fav));
    }

    /**
     * To perform the Edit Favourite action
     */
    private void submitAction() {
        hideSoftKeyboard();
        if (mName.getText().length() == 0) {
            showEditTextErrorMessage(mName);
        } else if (mNumber.getText().length() == 0) {
            showEditTextErrorMessage(mNumber);
        } else if (mConfirmNumber.getText().length() == 0) {
            showEditTextErrorMessage(mConfirmNumber);
        } else if (!mNumber.getText().toString().equals(mConfirmNumber.getText().toString())) {
            showSameErrorMessage(mConfirmNumber);
        } else {
            // The request sends mFavourite as edited in place. Its id and any other fields from
            // the bundle are kept, and only name, number and type are replaced.
            mFavourite.mName = mName.getText().toString();
            mFavourite.mNumber = mNumber.getText().toString();
            mFavourite.mType = mType;
            // The progress layout and hidden cursors mark the request as running. serviceSuccess
            // undoes both.
            mProgressLayout.setVisibility(View.VISIBLE);
            // While this flag is true, back() is blocked with a warning toast.
            mTransactionStarted = true;
            cursorVisibleStatus(false);

            new EditFavourites().execute();
        }
    }

    /**
     * To hide the soft keyboard
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm;
        // hiding the soft keyboard on entry
        try {
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // getCurrentFocus can return null when no view has focus. The resulting exception is
            // ignored.
            imm.hideSoftInputFromWindow(EditFavourite.this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * To change the cursor status to all text field
     *
     * @param visible
     */
    private void cursorVisibleStatus(Boolean visible) {
        mName.setCursorVisible(visible);
        mConfirmNumber.setCursorVisible(visible);
        mNumber.setCursorVisible(visible);
    }

    /**
     * To showing the error message for empty EditText
     *
     * @param editText
     */
    private void showEditTextErrorMessage(EditText editText) {
        editText.requestFocus();
        showUIMessage(getResources().getString(R.string.edit_error));
    }

    /**
     * To showing the error message for number and confirmation number mismatch.
     *
     * @param editText
     */
    private void showSameErrorMessage(EditText editText) {
        editText.requestFocus();
        // Clearing the field forces the user to type the confirmation again.
        editText.setText("");
        showUIMessage(getResources().getString(R.string.use_same_number_error));
    }

    /**
     * To handle the home button in the action bar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // this takes the user 'back', as if they pressed
                // the left-facing triangle icon on the main android toolbar.
                back();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * To perform action back key pressed
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // After the back key is handled here, false is returned, and the default back handling is
        // never called for it.
        return false;
    }

    /**
     * To handle the action navigation back in action bar.
     */
    private void back() {
        // Leaving the screen is refused while a request is running, so the result is not lost.
        if (mTransactionStarted) {
            Toast.makeText(mContext, getResources().getString(R.string.Warnning_msg), Toast.LENGTH_SHORT).show();
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("status", mChangesDone);
            // The caller receives result code 10 and a boolean "status" that is true only after a
            // successful edit.
            EditFavourite.this.setResult(10, returnIntent);

            // The exit animation depends on the language. English slides in from the left, and any
            // other language slides in from the right.
            if (mCurrentLang.equals("en")) {
                ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
            } else {
                ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
            }
            ((Activity) mContext).finish();
        }
    }

    /**
     * To handle the service response.
     */
    private void serviceSuccess() {
        if (NetworkInformation.isNetworkAvailable(mContext)) {
            mProgressLayout.setVisibility(View.GONE);
            // mResponseDetails is created in onCreate, so this only returns early if editFavourite
            // produced null. In that case the progress layout is already hidden, but no message is
            // shown and the cursors stay hidden.
            if (mResponseDetails == null) {
                return;
            }

            // Both 200 and 202 count as a successful edit. mChangesDone becomes the "status" extra
            // that back() returns.
            if (mResponseDetails.mStatusCode == 200 || mResponseDetails.mStatusCode == 202) {
                mChangesDone = true;
                mTransactionStarted = false;
                showUIMessage(mContext.getResources().getString(R.string.fav_edit_success));
            } else {
                if (mResponseDetails.mStatusCode == 401) {
                    showUIMessage(mContext.getResources().getString(R.string.session_error));
                } else {
                    // A reply without a message (no reply at all) is a server failure.
                    showUIMessage(mResponseDetails.mResponseMsg != null ? mResponseDetails.mResponseMsg
                            : mContext.getResources().getString(R.string.server_error_message));
                }
            }
        } else {
            mProgressLayout.setVisibility(View.GONE);
            showUIMessage(getResources().getString(R.string.no_network_label));
        }
        // Cursors are shown again whatever the outcome, after the request has finished.
        cursorVisibleStatus(true);
    }

    /**
     * To show the error message in pop up.
     *
     * @param message
     */
    private void showUIMessage(String message) {
        // Any failure while building or showing the dialog is swallowed, so the message simply
        // does not appear.
        try {
            mAlertDialogBuilder = new AlertDialog.Builder(EditFavourite.this);
            LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();

            View dialogView = layoutInflater.inflate(R.layout.currency_code_popup, null);
            final TextView logoutMessage = (TextView) dialogView.findViewById(R.id.logout_message);
            logoutMessage.setText(message);
            mAlertDialogBuilder.setView(dialogView).setPositiveButton(mContext.getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mServicePaused = false;
                    // The status code is read again when OK is pressed. On 200 or 202 the screen
                    // closes with changes reported. On 401 the session is cleared. Any other code
                    // only closes the dialog.
                    if (mResponseDetails.mStatusCode == 200 || mResponseDetails.mStatusCode == 202) {
                        back();
                    } else {
                        if (mResponseDetails.mStatusCode == 401) {
                            clearSession();
                        }
                    }
                }
            });
            mAlertDialog = mAlertDialogBuilder.create();
            mAlertDialog.show();

            // Cancelable is turned off after show, so back or an outside touch cannot close the
            // dialog. The OK handler is the only way out.
            mAlertDialog.setCancelable(false);
            mAlertDialog.setView(dialogView, 0, 0, 0, 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * To clear the user session and navigate to the login page
     */
    private void clearSession() {
        // Stored credentials are overwritten with empty strings before the user is sent to login.
        AppUtils mApputils = new AppUtils(mContext);
        mApputils.setUserPin("");
        mApputils.setUserName("");
        mApputils.setUserPan("");
        mApputils.setUserExpiryDate("");
        mApputils.setUserToken("");

        // These two screens are closed through their static instances, so neither may be null when
        // a 401 is handled.
        FavouriteActivity.getInstance().finish();
        Home.getInstance().finish();

        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);
        if (mCurrentLang.equals("en")) {
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
        } else {
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
        }
        ((Activity) mContext).finish();
    }

    private class EditFavourites extends AsyncTask<Void, Void, String[]> {
        private EditFavourites() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                if (NetworkInformation.isNetworkAvailable(mContext)) {
                    // With no network, or when the call throws, mResponseDetails keeps its
                    // previous value. serviceSuccess checks the network again and then reports no
                    // network.
                    mResponseDetails = new Favourite().editFavourite(mContext, mFavourite);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is never returned through the AsyncTask. It travels in mResponseDetails,
            // which onPostExecute reads on the UI thread.
            return null;
        }

        @Override
        protected void onPostExecute(String[] response) {
            // Cleared here whatever the outcome, so back() works again once the request has ended.
            mTransactionStarted = false;
            // Set before serviceSuccess so that activityResumed can show the result again after
            // the app comes back. Only the dialog's OK button clears it.
            mServicePaused = true;
            serviceSuccess();
            super.onPostExecute(response);
        }
    }
}
