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
 * Adds a favourite (name, number and type) for the user; EditFavourite's twin on the same layout.
 * Started from FavouriteActivity, which it answers with result 10 and a boolean "status".
 */
public class AddFavourite extends AppCompatActivity {
    /**
     * Set on each onCreate; the most recently created instance wins.
     */
    private static AddFavourite mAddFavourite;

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
    // The layout starts with the phone radio checked.
    private String mType = "phone";
    private RadioGroup mGroup;
    private Favourite mFavourite, mResponseDetails;
    /**
     * Becomes true only on a 200 or 202 reply; it is returned to the caller as "status".
     */
    private Boolean mChangesDone = false;

    private Boolean mIsForeGround = true;
    /**
     * True from submit until the reply arrives; while set, back is refused.
     */
    private Boolean mTransactionStarted = false;
    /**
     * Set when a reply arrives and cleared only by the dialog's OK.
     */
    private Boolean mServicePaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAddFavourite = this;
        Log.d("CURRENT_ACTIVITY: ", getClass().getSimpleName());
        setContentView(R.layout.activity_add_new_favourite);
        AppVisibilityStatus.activityResumed();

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
        mContext = AddFavourite.this;
        mCurrentLang = new AppUtils(AddFavourite.this).getLanguage();
        mResponseDetails = new Favourite();
        setSupportActionBar(mToolbar);

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAction();
            }
        });
        mConfirmNumber.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitAction();
                }
                return false;
            }
        });
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radiopan:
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
        Typeface myTypeface = new FontSettings().setFonts(this, "Light");
        mSubmitButton.setTypeface(myTypeface);
        mName.setTypeface(myTypeface);
        mNumber.setTypeface(myTypeface);
        mConfirmNumber.setTypeface(myTypeface);
        mRadioPhone.setTypeface(myTypeface);
        mRadioMeter.setTypeface(myTypeface);
        mRadioPan.setTypeface(myTypeface);
        mMerchant.setTypeface(myTypeface);
    }

    public static AddFavourite getInstance() {
        return mAddFavourite;
    }

    @Override
    public void onResume() {
        super.onResume();
        handleActionbar();
        hideSoftKeyboard();
        // False means the app came back from the background, so the user is verified again.
        mIsForeGround = AppVisibilityStatus.isActivityVisible();
        if (!mIsForeGround) {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            new AppBackGroundSessionHandler().verifyUser(AddFavourite.this, getResources().getString(R.string.class_label_add_fav));
        }
        // Marked visible only after the check, so the check sees the state from before this
        // resume.
        AppVisibilityStatus.activityResumed();
    }

    public void activityResumed() {
        // Shows the result again when it arrived while the user was being verified.
        if (mServicePaused) {
            // Until OK is pressed each call shows the result dialog again.
            serviceSuccess();
        }
    }

    private void handleActionbar() {
        Drawable upArrow = getResources().getDrawable(R.drawable.white_back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
        getSupportActionBar().setTitle(getResources().getString(R.string.class_label_add_fav));
    }

    private void submitAction() {
        hideSoftKeyboard();
        // Checks run in order and stop at the first failure. The two numbers must match exactly as
        // typed, with no trimming.
        if (mName.getText().length() == 0) {
            showEditTextErrorMessage(mName);
        } else if (mNumber.getText().length() == 0) {
            showEditTextErrorMessage(mNumber);
        } else if (mConfirmNumber.getText().length() == 0) {
            showEditTextErrorMessage(mConfirmNumber);
        } else if (!mNumber.getText().toString().equals(mConfirmNumber.getText().toString())) {
            showSameErrorMessage(mConfirmNumber);
        } else {
            // A new Favourite per submission; its type is whatever radio was last checked.
            mFavourite = new Favourite();
            mFavourite.mName = mName.getText().toString();
            mFavourite.mNumber = mNumber.getText().toString();
            mFavourite.mType = mType;
            mProgressLayout.setVisibility(View.VISIBLE);
            // Blocks back until onPostExecute clears it.
            mTransactionStarted = true;
            cursorVisibleStatus(false);
            new AddFavourites().execute();
        }
    }

    private void hideSoftKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // With no focused view getCurrentFocus() returns null; the exception is swallowed, so
            // nothing happens.
            imm.hideSoftInputFromWindow(AddFavourite.this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    private void cursorVisibleStatus(Boolean visible) {
        mName.setCursorVisible(visible);
        mConfirmNumber.setCursorVisible(visible);
        mNumber.setCursorVisible(visible);
    }

    private void showEditTextErrorMessage(EditText editText) {
        editText.requestFocus();
        showUIMessage(getResources().getString(R.string.edit_error));
    }

    private void showSameErrorMessage(EditText editText) {
        editText.requestFocus();
        // The confirmation is cleared so it has to be typed again.
        editText.setText("");
        showUIMessage(getResources().getString(R.string.use_same_number_error));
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
            // The back key is always handled here, even when back() only shows the warning.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        // Leaving is refused while a request is running.
        if (mTransactionStarted) {
            Toast.makeText(mContext, getResources().getString(R.string.Warnning_msg), Toast.LENGTH_SHORT).show();
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("status", mChangesDone);
            // Result code 10 with a boolean "status" is what FavouriteActivity reads.
            AddFavourite.this.setResult(10, returnIntent);
            // "en" slides in from the left, every other language from the right.
            if (mCurrentLang.equals("en")) {
                ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
            } else {
                ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
            }
            ((Activity) mContext).finish();
        }
    }

    private void serviceSuccess() {
        mProgressLayout.setVisibility(View.GONE);
        if (NetworkInformation.isNetworkAvailable(mContext)) {
            // A null reply hides the progress and shows no message.
            if (mResponseDetails == null) {
                return;
            }
            if (mResponseDetails.mStatusCode == 200 || mResponseDetails.mStatusCode == 202) {
                mChangesDone = true;
                showUIMessage(mContext.getResources().getString(R.string.fav_edit_success));
            } else if (mResponseDetails.mStatusCode == 401) {
                showUIMessage(mContext.getResources().getString(R.string.session_error));
            } else {
                showUIMessage(mResponseDetails.mResponseMsg);
            }
        } else {
            showUIMessage(getResources().getString(R.string.no_network_label));
        }
        cursorVisibleStatus(true);
    }

    private void showUIMessage(String message) {
        try {
            mAlertDialogBuilder = new AlertDialog.Builder(AddFavourite.this);
            LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
            View dialogView = layoutInflater.inflate(R.layout.currency_code_popup, null);
            final TextView logoutMessage = (TextView) dialogView.findViewById(R.id.logout_message);
            logoutMessage.setText(message);
            // The OK handler decides what follows, so the dialog is made non-cancelable below.
            mAlertDialogBuilder.setView(dialogView).setPositiveButton(mContext.getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mServicePaused = false;
                    // A saved favourite closes the screen; a 401 clears the session.
                    if (mChangesDone) {
                        back();
                    } else if (mResponseDetails.mStatusCode == 401) {
                        clearSession();
                    }
                }
            });
            mAlertDialog = mAlertDialogBuilder.create();
            mAlertDialog.show();
            // Only OK can close the dialog, so its handler always runs.
            mAlertDialog.setCancelable(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Blanks the stored PIN, name, PAN, expiry and token, closes FavouriteActivity and Home
     * through their static instances, then opens the login screen.
     */
    private void clearSession() {
        AppUtils mApputils = new AppUtils(mContext);
        mApputils.setUserPin("");
        mApputils.setUserName("");
        mApputils.setUserPan("");
        mApputils.setUserExpiryDate("");
        mApputils.setUserToken("");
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

    private class AddFavourites extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                if (NetworkInformation.isNetworkAvailable(mContext)) {
                    // Runs only with a network; on an exception mResponseDetails keeps its
                    // previous value.
                    mResponseDetails = new Favourite().addnewFavouriteItem(mContext, mFavourite);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] response) {
            // Cleared before the dialog so back works once the reply is shown.
            mTransactionStarted = false;
            // Lets activityResumed show the reply again until OK is pressed.
            mServicePaused = true;
            serviceSuccess();
            super.onPostExecute(response);
        }
    }
}
