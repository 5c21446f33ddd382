package com.dordelin.cma;

import static com.dordelin.cma.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import payhub.PayHubServer;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {
    @Rule
    public PayHubServer server = new PayHubServer();

    @Test
    public void theServersAnswerIsShownAndOkClosesOnceTheRequestWentOut() {
        // Runs AsyncTasks on the calling thread, so each click's request and its dialog are
        // finished before the next line reads them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.forgot_pass);
        ForgotPasswordActivity screen = next(login, ForgotPasswordActivity.class);

        type(screen, R.id.email_enter, "nobody@example.com");
        click(screen, R.id.submit_button);
        assertEquals("Email not found", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        // An unknown address leaves the screen open, so the user can correct it and send again.
        assertFalse(screen.isFinishing());

        type(screen, R.id.email_enter, "ahmed@example.com");
        click(screen, R.id.submit_button);
        assertTrue(message().startsWith("You will receive an email"));
        answer(DialogInterface.BUTTON_POSITIVE);
        // Only a request that went out closes the screen on OK.
        assertTrue(screen.isFinishing());

        // A request that got no answer at all (status 0) also closes on OK.
        server.stop();
        // Built directly rather than from the login screen; with the server stopped, the request
        // gets no reply.
        ForgotPasswordActivity unanswered = org.robolectric.Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(unanswered, R.id.email_enter, "ahmed@example.com");
        click(unanswered, R.id.submit_button);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(unanswered.isFinishing());
    }
}
