package com.dordelin.customViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.dordelin.cma.AppVisibilityStatus;
import com.dordelin.cma.AvailableBalanceActivity;
import com.dordelin.cma.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomKeyboardTest {

    /**
     * Presses every key whose first code matches, with a down and an up at the key's centre.
     */
    private static void tap(KeyboardView pad, int code) {
        for (Keyboard.Key key : pad.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
                pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                // The up comes 10 ms after the down, so it counts as a short press.
                pad.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void pinPadTypesAndItsDoneKeyHidesItAndRunsTheHostsDoneClicked() {
        AppVisibilityStatus.activityResumed(); // as the home screen leaves it
        // Marks the host as opened from the balance entry.
        Intent intent = new Intent().putExtra("FROM_CLASS", "Available Balance");
        AvailableBalanceActivity host = Robolectric.buildActivity(AvailableBalanceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText ipin = host.findViewById(R.id.ipin_edit);
        KeyboardView pad = host.findViewById(R.id.keyboardview);

        ipin.requestFocus();
        assertTrue(pad.isShown());
        // Types 1 and 2, deletes the 2, then types 9, which leaves "19".
        for (int code : new int[] {'1', '2', Keyboard.KEYCODE_DELETE, '9'}) tap(pad, code);
        assertEquals("19", ipin.getText().toString());

        // The PAN is still empty: the host's validation (its doneClicked) says so.
        tap(pad, Keyboard.KEYCODE_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        // The done key hides the pad before the host's validation message appears.
        assertFalse(pad.isShown());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.logout_message);
        assertEquals(host.getString(R.string.edit_error), message.getText().toString());
    }
}
