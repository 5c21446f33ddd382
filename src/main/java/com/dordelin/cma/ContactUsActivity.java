package com.dordelin.cma;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.dordelin.values.AppUtils;

/**
 * Contact screen. Each row opens a dialer call, an email composer or a browser link taken from
 * string resources.
 */
public class ContactUsActivity extends AppCompatActivity implements View.OnClickListener {

	private TextView mMakeCallTxt, mMailTxt, mWebLinkTxt;
	private ImageView mFbLinkImg, mTwLinkImg;

	private Toolbar mToolbar;
	private String mCurrentLang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("CURRENT_ACTIVITY: ", getClass().getSimpleName());
		setContentView(R.layout.activity_contact_us);
		mToolbar = (Toolbar) findViewById(R.id.toolbarnew);
		setSupportActionBar(mToolbar);
		mCurrentLang = new AppUtils(this).getLanguage();
		handleActionbar();
		TextView mTitleTextView = (TextView) findViewById(R.id.action_bar_title);
		mMakeCallTxt = (TextView) findViewById(R.id.make_call);
		mMailTxt = (TextView) findViewById(R.id.email_text);
		mWebLinkTxt = (TextView) findViewById(R.id.web_link_text);
		mFbLinkImg = (ImageView) findViewById(R.id.fb_link_img);
		mTwLinkImg = (ImageView) findViewById(R.id.tw_link_img);

	}

	private void handleActionbar() {
		Drawable drawable = getResources().getDrawable(R.drawable.white_back_icon);
		drawable.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(drawable);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mToolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
		getSupportActionBar().setTitle(getResources().getString(R.string.contact_us_label));
	}

	private void back() {
		finish();
		if (mCurrentLang.equals("en")) {
			overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
		} else {
			overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			back();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void onCallClickAction(final String phoneNumber) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.call_msg_label);
		builder.setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// CALL_PHONE is a runtime permission. If it is missing, it is requested with code
				// 5 and no call is placed; the user has to tap again once it is granted.
				if (ActivityCompat.checkSelfPermission(ContactUsActivity.this,
						Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(ContactUsActivity.this,
							new String[] { Manifest.permission.CALL_PHONE }, 5);
				} else {
					makeACall(phoneNumber);
				}
			}
		}).setNegativeButton(R.string.confirm_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private void makeACall(String num) {
		try {
			Intent intentCall = new Intent(Intent.ACTION_CALL);
			intentCall.setData(Uri.parse("tel:" + num));
			startActivity(intentCall);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.make_call:
			onCallClickAction(getResources().getString(R.string.phone_text));
			break;
		case R.id.email_text:
			Intent sendMailIntent = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type narrows the chooser to email apps. If none is installed,
			// ActivityNotFoundException is caught and a toast is shown.
			sendMailIntent.setType("message/rfc822");
			sendMailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.mail_text) });
			sendMailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mail_subject_text));
			sendMailIntent.putExtra(Intent.EXTRA_TEXT, "");
			try {
				startActivity(Intent.createChooser(sendMailIntent, getResources().getString(R.string.mail_chooser_text)));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_email_app),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.web_link_text:
			website_Intent(getResources().getString(R.string.website_text));
			break;
		case R.id.fb_link_img:
			website_Intent(getResources().getString(R.string.facebook_web_link));
			break;
		case R.id.tw_link_img:
			website_Intent(getResources().getString(R.string.twitter_web_link));
			break;
		}
	}

	/**
	 * Listeners are attached on each start, not once in onCreate. Setting them again only replaces
	 * the same listener.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mMakeCallTxt.setOnClickListener(this);
		mMailTxt.setOnClickListener(this);
		mWebLinkTxt.setOnClickListener(this);
		mFbLinkImg.setOnClickListener(this);
		mTwLinkImg.setOnClickListener(this);
	}

	/**
	 * Failures here, such as no app to open the URL, are logged and otherwise ignored.
	 */
	private void website_Intent(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
