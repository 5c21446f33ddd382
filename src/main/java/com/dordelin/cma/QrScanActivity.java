package com.dordelin.cma;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans a single code with the camera and returns its text to the caller.
 */
public class QrScanActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
	private ZXingScannerView mScannerView;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		Log.d("CURRENT_ACTIVITY: ", this.getClass().getSimpleName());
		mScannerView = new ZXingScannerView(this);
		setContentView(mScannerView);
		mScannerView.setResultHandler(this);
		mScannerView.startCamera();
	}

	@Override
	public void handleResult(Result rawResult) {
		String contents = rawResult.getText();
		// The camera is stopped before finishing so it is released even if onPause comes later.
		mScannerView.stopCamera();
		Intent intent = new Intent();
		intent.putExtra("result", contents);
		// Result code 2 with the "result" extra carries the scanned text.
		setResult(2, intent);
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		mScannerView.stopCamera();
	}

	// onCreate starts the camera the first time; a return to this screen starts it again after
	// onPause stopped it.
	@Override
	protected void onRestart() {
		super.onRestart();
		mScannerView.startCamera();
	}
}
