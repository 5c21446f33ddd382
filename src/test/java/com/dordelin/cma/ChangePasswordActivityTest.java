package com.dordelin.cma;

import static com.dordelin.cma.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.dordelin.model.User;
import com.dordelin.values.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import payhub.PayHubServer;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    @Rule
    public PayHubServer server = new PayHubServer();

    @Test
    public void theNewPasswordIsSetAtTheServerAndSignsIn() {
        // Runs requests inline, so each click's request completes before the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        User user = new User().doUserLogin(RuntimeEnvironment.getApplication(), "ahmed", "secret123");
        new AppUtils(RuntimeEnvironment.getApplication()).setUserName(user.mUserName);
        new AppUtils(RuntimeEnvironment.getApplication()).setUserToken(user.mAuthToken);
        AppVisibilityStatus.activityResumed(); // as Home leaves it
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();

        type(screen, R.id.old_pass_edit, "secret123");
        type(screen, R.id.new_password_edit, "newpass1");
        type(screen, R.id.confirm_password_edit, "newpass2");
        click(screen, R.id.change_pin_button);
        // The mismatched confirmation is refused on the device before any request is sent.
        assertEquals(screen.getString(R.string.same_password_label), message());
        answer(DialogInterface.BUTTON_POSITIVE);

        type(screen, R.id.confirm_password_edit, "newpass1");
        click(screen, R.id.change_pin_button);
        assertEquals("Password changed successfully", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        // Status 200 with the new password shows the server now holds it.
        assertEquals(200, new User().doUserLogin(screen, "ahmed", "newpass1").mStatusCode);
    }

    @Test
    public void aSecondSubmitWhileTheRequestRunsIsIgnored() {
        List<Runnable> requests = new ArrayList<>();
        // Requests are queued instead of run, so the first is still pending when the second click
        // comes. One queued task means the second click was ignored.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        AppVisibilityStatus.activityResumed(); // as Home leaves it
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(screen, R.id.old_pass_edit, "secret123");
        type(screen, R.id.new_password_edit, "newpass1");
        type(screen, R.id.confirm_password_edit, "newpass1");
        click(screen, R.id.change_pin_button);
        click(screen, R.id.change_pin_button);
        assertEquals(1, requests.size());
        requests.remove(0).run();
        settle();
        // This test never signs in, so the one request that runs gets the session error.
        assertEquals(screen.getString(R.string.session_error), message()); // not signed in
    }
}
