package com.dordelin.cma;

/**
 * Whether a screen of the app is in front. Screens mark it visible when they are created; it
 * turns false when the app goes to the background, so the next screen to resume asks for the PIN.
 */
public class AppVisibilityStatus {

    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
