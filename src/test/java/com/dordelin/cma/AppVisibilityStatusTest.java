package com.dordelin.cma;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppVisibilityStatusTest {

    @Test
    public void onlyLeavingTheAppMarksItNotVisible() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        AppVisibilityStatus.activityResumed();

        // To another screen and back: the next one starts before the previous one stops.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        first.pause().stop();
        second.resume();
        second.pause();
        first.restart();
        second.stop().destroy();
        assertTrue(AppVisibilityStatus.isActivityVisible());

        // Home key: the last screen stops.
        first.resume().pause().stop();
        assertFalse(AppVisibilityStatus.isActivityVisible());
    }
}
