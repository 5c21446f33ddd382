package com.dordelin.cma;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// SCAFFOLD: placeholder until its issue writes this screen; replace wholly.
public class ChangeIPINActivity extends AppCompatActivity {

    private static ChangeIPINActivity mInstance;

    public static ChangeIPINActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
    }

    public void activityResumed() {
    }
}
