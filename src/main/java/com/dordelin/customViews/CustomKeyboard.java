package com.dordelin.customViews;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dordelin.cma.AvailableBalanceActivity;
import com.dordelin.cma.BillInquiryActivity;
import com.dordelin.cma.BillPaymentAndTopUpActivity;
import com.dordelin.cma.CardTransferActivity;
import com.dordelin.cma.ChangeIPINActivity;
import com.dordelin.cma.CustomAndHigherEducationActivity;
import com.dordelin.cma.CustomsActivity1;
import com.dordelin.cma.ElectricityPurchaseActivity;
import com.dordelin.cma.EtranPaymentActivity;
import com.dordelin.cma.GenerateVoucherActivity;
import com.dordelin.cma.SahlhTransferActivity;

/**
 * On-screen PIN pad shown in place of the soft keyboard for a registered field. Its done key hides
 * it and hands over to the host screen named by the tag given at registration.
 */
public class CustomKeyboard {

    private Activity mHostActivity;
    private KeyboardView mKeyboardView;
    private Context mContext;
    private String mTag;

    /**
     * viewid must name a KeyboardView in the host's layout. The keyboard starts hidden until a
     * registered field gains focus.
     */
    public CustomKeyboard(Activity host, int viewid, int layoutid) {
        mHostActivity = host;
        mKeyboardView = (KeyboardView) mHostActivity.findViewById(viewid);
        mKeyboardView.setKeyboard(new Keyboard(mHostActivity, layoutid));
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                // Focus is read on each key, so keys go to whichever EditText is focused,
                // registered or not.
                View focus = mHostActivity.getWindow().getCurrentFocus();
                // Done is checked first, so it works with no EditText focused.
                if (primaryCode == Keyboard.KEYCODE_DONE) {
                    CustomKeyboardDone();
                } else if (focus instanceof EditText) {
                    EditText edittext = (EditText) focus;
                    Editable editable = edittext.getText();
                    // Key codes are taken as characters and inserted at the selection start. A
                    // selected range is not replaced.
                    int start = edittext.getSelectionStart();
                    if (primaryCode != Keyboard.KEYCODE_DELETE) {
                        editable.insert(start, Character.toString((char) primaryCode));
                    } else if (start > 0) {
                        editable.delete(start - 1, start);
                    }
                }
            }

            @Override public void onPress(int primaryCode) { }
            @Override public void onRelease(int primaryCode) { }
            @Override public void onText(CharSequence text) { }
            @Override public void swipeLeft() { }
            @Override public void swipeRight() { }
            @Override public void swipeDown() { }
            @Override public void swipeUp() { }
        });
        hideCustomKeyboard();
    }

    /**
     * The field shows this keyboard instead of the soft one. tag names the host whose done
     * handling runs; context is the host itself.
     */
    public void registerEditText(int resid, Context context, String tag) {
        // These are shared by all registered fields, so the last registration decides what done
        // runs.
        mContext = context;
        mTag = tag;
        EditText edittext = (EditText) mHostActivity.findViewById(resid);
        edittext.setShowSoftInputOnFocus(false);
        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) showCustomKeyboard(v); else hideCustomKeyboard();
            }
        });
        // Clicking an already focused field raises no focus change. This brings the keyboard back
        // after done hid it.
        edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomKeyboard(v);
            }
        });
    }

    /** Done key: hides the keyboard and runs the host's done handling. */
    public void CustomKeyboardDone() {
        hideCustomKeyboard();
        // mTag must be set by registerEditText before done is pressed. Tags are matched as
        // written, not as class names ("SahlhGoUsers" runs SahlhTransferActivity). The host must
        // be the class its tag names, or the cast fails. An unknown tag only hides the keyboard.
        switch (mTag) {
            case "AvailableBalanceActivity":
                ((AvailableBalanceActivity) mHostActivity).doneClicked(mContext);
                break;
            case "BillPaymentAndTopUpActivity":
                ((BillPaymentAndTopUpActivity) mHostActivity).doneClicked(mContext);
                break;
            case "CardTransferActivity":
                ((CardTransferActivity) mHostActivity).doneClicked(mContext);
                break;
            case "GenerateVoucherActivity":
                ((GenerateVoucherActivity) mHostActivity).doneClicked(mContext);
                break;
            case "SahlhGoUsers":
                ((SahlhTransferActivity) mHostActivity).doneClicked(mContext);
                break;
            case "SahlhPayActivity":
                ((EtranPaymentActivity) mHostActivity).doneClicked(mContext);
                break;
            case "CustomsActivity":
                ((CustomsActivity1) mHostActivity).doneClicked(mContext);
                break;
            case "CustomAndHigherEducationActivity":
                ((CustomAndHigherEducationActivity) mHostActivity).doneClicked(mContext);
                break;
            case "BillInquiryActivity":
                ((BillInquiryActivity) mHostActivity).doneClicked(mContext);
                break;
            case "ElectricityPurchaseActivity":
                ((ElectricityPurchaseActivity) mHostActivity).doneClicked(mContext);
                break;
            case "ChangeIPINActivity":
                ((ChangeIPINActivity) mHostActivity).doneClicked(mContext);
                break;
            // EtransactionActivity has no doneClicked: its submit is its onClick.
            case "Etransaction":
                ((View.OnClickListener) mHostActivity).onClick(mKeyboardView);
                break;
        }
    }

    public boolean isCustomKeyboardVisible() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Any soft keyboard already open is closed, so only the PIN pad shows.
     */
    private void showCustomKeyboard(View v) {
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setEnabled(true);
        ((InputMethodManager) mHostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void hideCustomKeyboard() {
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
    }
}
