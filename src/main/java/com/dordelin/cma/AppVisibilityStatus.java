package com.dordelin.cma;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Whether a screen of the app is in front. Screens mark it visible when they are created; it
 * turns false when the app goes to the background (its last started screen stops), so the next
 * screen to resume asks for the PIN. Moving between the app's own screens keeps it visible.
 */
public class AppVisibilityStatus extends Application implements Application.ActivityLifecycleCallbacks {

    private static boolean activityVisible;
    /**
     * Screens started and not yet stopped. Opening another screen starts it before the old one
     * stops, so the count only reaches 0 when the app leaves the foreground.
     */
    private int mStartedActivities;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Decrement first, so the screen being stopped is no longer counted.
        if (--mStartedActivities == 0) {
            activityPaused();
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
