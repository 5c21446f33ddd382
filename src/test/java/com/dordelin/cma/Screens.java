package com.dordelin.cma;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** What the screen tests share: run the main looper, type, click, read and answer the message dialog. */
final class Screens {

    /**
     * Five rounds, each moving the main looper clock on by 50 ms and sleeping 20 ms, so posts
     * delayed up to 250 ms run and background threads get time to finish.
     */
    static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    /** The text of the message dialog (currency_code_popup) on top. */
    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.logout_message)).getText().toString();
    }

    /**
     * The latest dialog must be an AlertDialog, or the cast throws.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    /** Opens the screen the given one started last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
