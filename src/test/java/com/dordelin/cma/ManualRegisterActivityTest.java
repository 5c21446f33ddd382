package com.dordelin.cma;

import static com.dordelin.cma.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.dordelin.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import payhub.PayHubServer;

@RunWith(RobolectricTestRunner.class)
public class ManualRegisterActivityTest {
    @Rule
    public PayHubServer server = new PayHubServer();

    @Test
    public void registrationSendsEachFieldUnderItsNameAndReturnsToLogin() {
        // Runs the registration request inline, so its dialog is up when click() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.manual_button_text);
        ManualRegisterActivity form = next(login, ManualRegisterActivity.class);

        type(form, R.id.user_name_enter, "omer");
        type(form, R.id.email_enter, "omer@example.com");
        type(form, R.id.password_enter, "pass1234");
        type(form, R.id.confirm_password_enter, "pass1234");
        type(form, R.id.first_name_enter, "Omer");
        type(form, R.id.last_name_enter, "Khalid");
        type(form, R.id.pan_enter, "6391750000000004");
        type(form, R.id.dob_enter, "1999-01-02");
        type(form, R.id.mobile_enter, "0911111111");
        click(form, R.id.register_button);
        assertEquals("You have registered successfully. Please sign in.", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        // On success, OK closes the form and returns to the login screen.
        assertTrue(form.isFinishing());

        // Signing in as the new user reads the stored profile back. Two fields sent under each
        // other's names would fail one of these asserts.
        User user = new User().doUserLogin(form, "omer", "pass1234");
        assertEquals(200, user.mStatusCode);
        assertEquals("omer@example.com", user.mEmail);
        assertEquals("Khalid", user.mLastName);
        assertEquals("1999-01-02", user.mDob);
        assertEquals("0911111111", user.mMobileNumber);
        assertEquals("6391750000000004", user.mPan);

        ManualRegisterActivity again = Robolectric.buildActivity(ManualRegisterActivity.class).setup().get();
        click(again, R.id.register_button);
        // An empty form is rejected before any request, and OK leaves it open.
        assertEquals(again.getString(R.string.edit_error), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(again.isFinishing());
    }
}
