package com.dordelin.alert;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

/**
 * Notification alert
 */
public class NotificationAlertActivity  extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The builder is created but never shown or stored, so this activity displays no dialog of
        // its own.
        AlertDialog.Builder builder = new AlertDialog.Builder(NotificationAlertActivity.this);

    }
}
