package com.dordelin.cma;

import static com.dordelin.cma.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.values.AppUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import payhub.PayHubServer;

/**
 * The PIN popup on return from the background, and logout when the server rejects the session.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Rule
    public PayHubServer server = new PayHubServer();
    private final AppUtils utils = new AppUtils(RuntimeEnvironment.getApplication());

    @Before
    public void signedIn() {
        // AsyncTasks run inline on the calling thread, so a settle sees their results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        utils.setUserPin("2468");
        utils.setUserName("ahmed");
        // A token the server rejects; the second test expects a 401 on the working key.
        utils.setUserToken("expired-token");
        AppVisibilityStatus.activityResumed(); // as Home leaves it
    }

    @Test
    public void backFromTheBackgroundThePinResumesAndThreeWrongOnesOpenLogin() {
        ActivityController<ChangePasswordActivity> screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        // Going to the background and back shows the PIN popup.
        screen.pause().stop();
        screen.restart().resume();
        assertTrue(AppBackGroundSessionHandler.mSessionPopUp.isShowing());
        settle();
        View popup = AppBackGroundSessionHandler.mSessionPopUp.getContentView().getRootView();
        // A back-key press, down then up, does not dismiss the popup.
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(AppBackGroundSessionHandler.mSessionPopUp.isShowing());
        enterPin("2468");
        assertFalse(AppBackGroundSessionHandler.mSessionPopUp.isShowing());
        assertFalse(screen.get().isFinishing());

        screen.pause().stop();
        screen.restart().resume();
        // The stored PIN is kept through each wrong entry until the third.
        for (int i = 0; i < 3; i++) {
            assertEquals("2468", utils.getUserPin());
            enterPin("1111");
            assertEquals(screen.get().getString(R.string.wrong_pin_label), message());
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        // The third wrong PIN clears the stored PIN and opens login.
        assertEquals("", utils.getUserPin());
        assertTrue(screen.get().isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void a401OnTheWorkingKeyShowsSessionErrorAndLogsOutToLogin() {
        // Home is started first so the logout can be seen to finish it as well.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Intent intent = new Intent().putExtra("FROM_CLASS", home.getString(R.string.class_label_available_balance));
        AvailableBalanceActivity screen = Robolectric.buildActivity(AvailableBalanceActivity.class, intent).setup().get();
        settle();
        type(screen, R.id.pan_number_edit, "6391750000000001");
        type(screen, R.id.pan_confirm_edit, "6391750000000001");
        type(screen, R.id.expiry_date_edit, "09/27");
        type(screen, R.id.ipin_edit, "1234");
        click(screen, R.id.submit_button);
        // The screen's own server-error message comes on top of it; the session one is below.
        AlertDialog session = null;
        // The session message is not the latest dialog, so every shown dialog is searched for it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.logout_message);
            if (text != null && text.getText().toString().equals(screen.getString(R.string.session_error))) session = (AlertDialog) dialog;
        }
        session.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // Logout clears the stored token.
        assertEquals("", utils.getUserToken());
        assertTrue(screen.isFinishing());
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Types the PIN into the session popup and submits it.
     */
    private void enterPin(String pin) {
        View popup = AppBackGroundSessionHandler.mSessionPopUp.getContentView();
        ((EditText) popup.findViewById(R.id.system_password)).setText(pin);
        popup.findViewById(R.id.login_button_system).performClick();
        settle();
    }
}
