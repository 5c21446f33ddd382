package com.dordelin.cma;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// SCAFFOLD: placeholder until its issue writes this screen; replace wholly.
public class BillInquiryActivity extends AppCompatActivity {

    private static BillInquiryActivity mInstance;

    public static BillInquiryActivity getInstance() {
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
