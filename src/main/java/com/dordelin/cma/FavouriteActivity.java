package com.dordelin.cma;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// SCAFFOLD: placeholder until its issue writes this screen; replace wholly.
public class FavouriteActivity extends AppCompatActivity {

    private static FavouriteActivity mInstance;

    public static FavouriteActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
    }
}
