package com.dordelin.cma;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// SCAFFOLD: placeholder until its issue writes this screen; replace wholly.
public class Home extends AppCompatActivity {

    private static Home mInstance;

    public static Home getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
    }
}
