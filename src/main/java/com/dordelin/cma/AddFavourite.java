package com.dordelin.cma;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// SCAFFOLD: placeholder until its issue writes this screen; replace wholly.
public class AddFavourite extends AppCompatActivity {

    private static AddFavourite mInstance;

    public static AddFavourite getInstance() {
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
