package com.dordelin.fragment.interfaceHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dordelin.cma.AddFavourite;
import com.dordelin.cma.AvailableBalanceActivity;
import com.dordelin.cma.BillInquiryActivity;
import com.dordelin.cma.BillPaymentAndTopUpActivity;
import com.dordelin.cma.BilldetailsActivity;
import com.dordelin.cma.CardTransferActivity;
import com.dordelin.cma.ChangeIPINActivity;
import com.dordelin.cma.ChangePasswordActivity;
import com.dordelin.cma.CorporateTransactionActivity;
import com.dordelin.cma.CustomAndHigherEducationActivity;
import com.dordelin.cma.EditFavourite;
import com.dordelin.cma.ElectricityPurchaseActivity;
import com.dordelin.cma.FavouriteActivity;
import com.dordelin.cma.FetchContacts;
import com.dordelin.cma.GenerateVoucherActivity;
import com.dordelin.cma.Home;
import com.dordelin.cma.IpinWebViewActivity;
import com.dordelin.cma.LoginActivity;
import com.dordelin.cma.MinistatementActivity;
import com.dordelin.cma.MinistatementPinEnteringActivity;
import com.dordelin.cma.PanCardEditActivity;
import com.dordelin.cma.ProfileViewActivity;
import com.dordelin.cma.R;
import com.dordelin.cma.SahlhPayConfirmActivity;
import com.dordelin.cma.SahlhTransferActivity;
import com.dordelin.fragment.PanListFragment;
import com.dordelin.values.AppUtils;

/**
 * Shows a full-screen password popup over an activity and, on success, calls activityResumed() on
 * the activity named by fromClass. After three wrong entries it clears the stored user data and
 * returns to the login screen.
 */
public class AppBackGroundSessionHandler {

    /**
     * Static so that a later verifyUser call, even from a new handler instance, can dismiss the
     * popup an earlier one left showing.
     */
    public static PopupWindow mSessionPopUp;
    /**
     * Set while this class closes the popup itself. Any other dismiss, such as the one a focusable
     * popup makes on the back key, is refused while its screen lives.
     */
    private static boolean mClosing;
    private AlertDialog.Builder mAlertDialogBuilder;
    private AlertDialog mAlertDialog;
    private EditText mSystemPassword;
    private Button mSubmit;
/** Variable for setting wrong count of system password */
    private static int mTries = 0;
    private String mFromClass;
    private Context mContext;



    /**
     * The context must be an Activity, because the casts here and in clearBackGroundActivities
     * need one. fromClass must equal one of the class_label strings, or a correct password only
     * dismisses the popup without resuming anything.
     */
    public void verifyUser(Context context, String fromClass) {
/** Dismiss a previous session popup if it is still showing */


        try {
            // On the first call mSessionPopUp is null, so the NullPointerException is caught here
            // and ignored.
            if (mSessionPopUp.isShowing()) {
                mClosing = true;
                mSessionPopUp.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
/** Dismiss the PAN picker dialog if it is open */
        try {
            // The picker may never have been created, so a failure here is only logged.
            PanListFragment.pickerDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mFromClass = fromClass;
        mContext = context;
        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);

        View popupView = layoutInflater.inflate(R.layout.session_popup, null);
        mSystemPassword = (EditText) popupView.findViewById(R.id.system_password);
        mSubmit = (Button) popupView.findViewById(R.id.login_button_system);
        // The final true makes the popup focusable, so the password field can receive keyboard
        // input. A focusable popup also dismisses itself on the back key, so dismiss() only closes
        // it when this class asks (or its screen is gone).
        mSessionPopUp = new PopupWindow(
                popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true) {
            @Override
            public void dismiss() {
                if (mClosing || ((Activity) mContext).isDestroyed()) {
                    mClosing = false;
                    super.dismiss();
                }
            }
        };

        try {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            // getCurrentFocus() can return null when no view has focus; the empty catch lets setup
            // continue in that case.
            imm.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }


        mSystemPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitClick();
                }
                // Returns false, so the keyboard's default handling still runs after the submit.
                return false;
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitClick();
            }
        });

        mSessionPopUp.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        // These are set after showAtLocation, so they take effect only on the popup's next update.
        // The popup is created focusable and already fills the screen.
        mSessionPopUp.setOutsideTouchable(false);
        mSessionPopUp.setFocusable(true);

    }

    private void submitClick() {
        doUserFieldValidation();
    }


    /**
     * Hides the keyboard for both the button's and the field's window tokens, so it closes
     * whichever one holds it.
     */
    private void doUserFieldValidation() {
/** Method to hide keyboard screen when submit button is clicked*/
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSubmit.getWindowToken(), 0);

/** Method to hide keyboard screen when submit button is clicked*/
        InputMethodManager imm2 = (InputMethodManager) mContext.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm2.hideSoftInputFromWindow(mSystemPassword.getWindowToken(), 0);
        // An empty field shows the field_empty message and leaves mTries unchanged. The text is
        // trimmed only in the PIN comparison, so input made only of spaces counts as a wrong
        // attempt.
        if ((mSystemPassword.getText().length() > 0)) {
            if (isValidPin(mSystemPassword.getText().toString().trim()) == true) {
/** Resetting the tries variable on a valid system password*/
                mTries = 0;
                mClosing = true;
                mSessionPopUp.dismiss();
                onSuccessLogin();
            } else {
                mTries++;
                // The field is cleared so the next attempt starts from an empty input.
                mSystemPassword.setText("");
                showUIMessage(mContext.getResources().getString(R.string.wrong_pin_label));

            }
        } else {
            showUIMessage(mContext.getResources().getString(R.string.field_empty));

        }

    }

    private void onSuccessLogin() {

        // Only a subset of the labels is handled here. Labels such as fav_list or the mini
        // statement ones just close the popup on success.
        if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_available_balance))) {
            ((AvailableBalanceActivity) mContext).activityResumed();
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_bill_inquiry))) {
            ((BillInquiryActivity) mContext).activityResumed();
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_bill_payment))) {
            ((BillPaymentAndTopUpActivity) mContext).activityResumed();
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_card_transfer))) {
            ((CardTransferActivity) mContext).activityResumed();
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_electricity_purchase))) {
            ((ElectricityPurchaseActivity) mContext).activityResumed();
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_generate_voucher))) {
            ((GenerateVoucherActivity) mContext).activityResumed();
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_corporate_second))) {
            ((CustomAndHigherEducationActivity) mContext).activityResumed();
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_sahlh_transfer))) {
            ((SahlhTransferActivity) mContext).activityResumed();
        } else if (mContext instanceof SahlhPayConfirmActivity) {
            ((SahlhPayConfirmActivity) mContext).activityResumed();
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_edit_fav))) {
            ((EditFavourite) mContext).activityResumed();
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_add_fav))) {
            ((AddFavourite) mContext).activityResumed();
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_pan_edit))) {
            ((PanCardEditActivity) mContext).activityResumed();
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_change_ipin))) {
            ((ChangeIPINActivity) mContext).activityResumed();
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_change_pass))) {
            ((ChangePasswordActivity) mContext).activityResumed();
        }

    }

    // method for verify pin code with the user enter pin code / system password
    private boolean isValidPin(String pin) {
        AppUtils utils = new AppUtils(mContext);
        // The entered PIN is compared exactly with the stored PIN, and case matters.
        if (utils.getUserPin().equals(pin)) {
            return true;
        } else {
            return false;
        }
    }


    // UI Dialog to show error message for wrong-system password
    private void showUIMessage(String msg) {

        // Any failure while building or showing the dialog is swallowed. In that case the OK
        // handler never runs, so the logout at three tries is not reached from this attempt.
        try {
            mAlertDialogBuilder = new AlertDialog.Builder(mContext);
           LayoutInflater layoutInflaterForDialog = ((Activity) mContext).getLayoutInflater();
            View dialogView = layoutInflaterForDialog.inflate(R.layout.currency_code_popup, null);

            TextView messageText = (TextView) dialogView.findViewById(R.id.logout_message);
            messageText.setText(msg);

            mAlertDialogBuilder.setView(dialogView).setPositiveButton(mContext.getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                @Override
                /** Button Listener for alert dialog box ok button click. after 3 wrong system password
                 * attempt redirect to login activity
                 */
                public void onClick(DialogInterface dialog, int which) {
                    // mTries is checked when the user presses OK, not at the moment of the failed
                    // entry. So the third wrong entry triggers logout only after the message is
                    // acknowledged.
                    if (mTries >= 3) {
                        clearBackGroundActivities();
                    }

                }
            });

            // The dialog is not cancelable, so pressing OK is the only way out. That guarantees
            // the tries check above always gets a chance to run.
            mAlertDialogBuilder.setCancelable(false);
            mAlertDialog = mAlertDialogBuilder.create();
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.show();
            // Setting the view again with zero spacing removes the default padding around the
            // custom layout.
            mAlertDialog.setView(dialogView, 0, 0, 0, 0);
        } catch (Exception e) {
        }

    }

    /**
     * Clears the stored user data first, so whatever else fails the session credentials are gone.
     * It then finishes the activity chain for fromClass plus Home, and opens LoginActivity.
     */
    private void clearBackGroundActivities() {
        // Resetting the tries variable on call back method
        mTries = 0;

/**      Clearing User Informations (Pin, Name, Pan, Token and Expiry date)*/

        AppUtils apputils = new AppUtils(mContext);
        apputils.setUserPin("");
        apputils.setUserName("");
        apputils.setUserPan("");
        apputils.setUserExpiryDate("");
        apputils.setUserToken("");

        Toast.makeText(mContext, mContext.getResources().getString(R.string.wrong_sys_pass_error), Toast.LENGTH_LONG).show();

        // If one getInstance() returns null or throws, the remaining finish calls in this block
        // are skipped, including Home. The login screen is still started below.
        try {

            if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_available_balance))) {

                AvailableBalanceActivity.getInstance().finish();

            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_bill_inquiry))) {

                BillInquiryActivity.getInstance().finish();

            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_bill_payment))) {

                BillPaymentAndTopUpActivity.getInstance().finish();

            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_card_transfer))) {

                CardTransferActivity.getInstance().finish();

            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_electricity_purchase))) {

                ElectricityPurchaseActivity.getInstance().finish();

            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_generate_voucher))) {

                GenerateVoucherActivity.getInstance().finish();

            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_corporate_first))) {

                CorporateTransactionActivity.getInstance().finish();

            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_corporate_second))) {

                // Both activities are finished because the corporate flow opens
                // CustomAndHigherEducationActivity from CorporateTransactionActivity.
                CorporateTransactionActivity.getInstance().finish();
                CustomAndHigherEducationActivity.getInstance().finish();

            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_sahlh_transfer))) {
                FetchContacts.getInstance().finish();
                SahlhTransferActivity.getInstance().finish();

            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_contactfetch))) {

                FetchContacts.getInstance().finish();

            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_edit_fav))) {

                EditFavourite.getInstance().finish();
                FavouriteActivity.getInstance().finish();

            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_add_fav))) {

                AddFavourite.getInstance().finish();
                FavouriteActivity.getInstance().finish();

            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_fav_list))) {
                FavouriteActivity.getInstance().finish();

            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_pan_edit))) {

                PanCardEditActivity.getInstance().finish();
                ProfileViewActivity.getInstance().finish();

            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_profile))) {
                ProfileViewActivity.getInstance().finish();

            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_bill_details))) {
                // Bill details can be reached from several flows, so each possible parent gets its
                // own try and a missing one does not stop the others.
                try {
                    AvailableBalanceActivity.getInstance().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    BillInquiryActivity.getInstance().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    BillPaymentAndTopUpActivity.getInstance().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    CardTransferActivity.getInstance().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    ElectricityPurchaseActivity.getInstance().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    GenerateVoucherActivity.getInstance().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    MinistatementPinEnteringActivity.getInstance().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    CorporateTransactionActivity.getInstance().finish();
                    CustomAndHigherEducationActivity.getInstance().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                BilldetailsActivity.getInstance().finish();

            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_change_ipin))) {

                ChangeIPINActivity.getInstance().finish();

            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_change_pass))) {

                ChangePasswordActivity.getInstance().finish();

            }else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_ipin_web))) {
                IpinWebViewActivity.getInstance().finish();

            }

            else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_mini_second))) {
                MinistatementActivity.getInstance().finish();
                MinistatementPinEnteringActivity.getInstance().finish();
            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_mini_first))) {
                MinistatementPinEnteringActivity.getInstance().finish();
            }
            Home.getInstance().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses mContext as an Activity, so the current screen finishes itself after starting the
        // login screen.
        Intent login = new Intent(mContext,LoginActivity.class);
        ((Activity) mContext).startActivity(login);
        ((Activity) mContext).finish();
        ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
    }
}
