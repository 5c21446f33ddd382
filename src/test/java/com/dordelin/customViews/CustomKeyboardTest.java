package com.dordelin.customViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dordelin.cma.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomKeyboardTest {

    /** Smallest host: an IPIN field and a KeyboardView; its submit is its onClick (tag "Etransaction"). */
    public static class Host extends Activity implements View.OnClickListener {
        CustomKeyboard keyboard;
        int submits;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            EditText ipin = new EditText(this);
            ipin.setId(1);
            KeyboardView keyboardView = new KeyboardView(this, null);
            keyboardView.setId(2);
            layout.addView(ipin);
            layout.addView(keyboardView);
            setContentView(layout);
            keyboard = new CustomKeyboard(this, 2, R.xml.keyboard);
            keyboard.registerEditText(1, this, "Etransaction");
        }

        @Override
        public void onClick(View view) {
            submits++;
        }
    }

    private static void tap(KeyboardView pad, int code) {
        for (Keyboard.Key key : pad.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
                pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                pad.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void pinPadTypesAndItsDoneKeyHidesAndSubmits() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        EditText ipin = host.findViewById(1);
        KeyboardView pad = host.findViewById(2);

        ipin.requestFocus();
        assertTrue(host.keyboard.isCustomKeyboardVisible());
        for (int code : new int[] {'1', '2', -5, '9'}) tap(pad, code);
        assertEquals("19", ipin.getText().toString());

        tap(pad, -4);
        assertEquals(false, host.keyboard.isCustomKeyboardVisible());
        assertEquals(1, host.submits);
    }
}
