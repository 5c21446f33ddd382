package com.dordelin.cma;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Checks that the PIN popup is replaced only when the app comes back from outside, not when it
 * moves between its own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppVisibilityStatusTest {

    @Test
    public void onlyComingBackFromOutsideTheAppAsksForThePin() {
        AppVisibilityStatus.activityResumed(); // as the home screen leaves it
        Intent intent = new Intent().putExtra("FROM_CLASS", "Available Balance");
        ActivityController<AvailableBalanceActivity> screen = Robolectric.buildActivity(AvailableBalanceActivity.class, intent).setup();
        PopupWindow before = AppBackGroundSessionHandler.mSessionPopUp;

        // To another screen of the app and back: the next one starts before this one stops.
        ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).create().start();
        // The second screen is already started before this one stops, so the app is never counted
        // as left. The popup must stay the same object.
        screen.pause().stop();
        next.resume().pause();
        screen.restart().resume();
        next.stop().destroy();
        assertSame(before, AppBackGroundSessionHandler.mSessionPopUp);

        // Leaving the app (no screen of it in front), then coming back.
        screen.pause().stop();
        screen.restart().resume();
        // A new popup object that is also showing marks the return from outside.
        assertNotSame(before, AppBackGroundSessionHandler.mSessionPopUp);
        assertTrue(AppBackGroundSessionHandler.mSessionPopUp.isShowing());
    }
}
