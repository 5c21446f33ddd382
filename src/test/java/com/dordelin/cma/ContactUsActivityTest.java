package com.dordelin.cma;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

    @Test
    public void callMailAndWebRowsHandOffToOtherApps() {
        // Granting CALL_PHONE lets the call start without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ContactUsActivity screen = Robolectric.buildActivity(ContactUsActivity.class).setup().get();

        screen.findViewById(R.id.web_link_text).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(screen.getString(R.string.website_text), web.getDataString());

        screen.findViewById(R.id.email_text).performClick();
        // Mail goes through a chooser, so the address is read from the wrapped intent.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(screen.getString(R.string.mail_text), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        screen.findViewById(R.id.make_call).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + screen.getString(R.string.phone_text), call.getDataString());
    }
}
