package com.dordelin.cma;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dordelin.DataBase.Service;
import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.model.GridItem;
import com.dordelin.values.AppUtils;

import java.util.ArrayList;

/**
 * Launch screen. It applies the saved language, lets the user switch between English and Arabic,
 * and on start seeds the dashboard order before opening login.
 */
public class StartActivity extends Activity {
    private Context mContext;
    private ImageButton mEngBtn,mArabicBtn;
    private Button mStartButton;
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {android.Manifest.permission.READ_CONTACTS,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_CONTACTS};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CURRENT_ACTIVITY: ", getClass().getSimpleName());
        mContext = StartActivity.this;
        AppUtils mAppUtils = new AppUtils(this);
        String languageStr = mAppUtils.getLanguage();
        // An empty saved language means first run. English is stored, but setLocale is not called
        // on this pass.
        if(languageStr.equals("")) {
        	new AppUtils(this).setLanguage("en");
        }else {
        	AppUtils.setLocale(this, languageStr);
        }
        
        
        setContentView(R.layout.start);

        //Initialize using layout id
        mStartButton = (Button) findViewById(R.id.start_button);
        final ImageButton contact_us_imageButton = (ImageButton) findViewById(R.id.contact_us_imageButton);
        contact_us_imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_Contact_us_popUp(contact_us_imageButton);
            }
        });

        // Highlight the button of the current language
        mEngBtn = (ImageButton) findViewById(R.id.eng_button);
        mArabicBtn = (ImageButton) findViewById(R.id.arab_button);
        // The active language button is made unclickable so choosing it again does not reload the
        // screen.
        if(languageStr.equals("en") || languageStr.equals("")) {
        	mEngBtn.setClickable(false);
        	mEngBtn.setBackgroundResource(R.drawable.lang_en_highlight);
        	mArabicBtn.setBackgroundResource(R.drawable.lang_ar);
        }else {
        	mArabicBtn.setClickable(false);
        	mEngBtn.setBackgroundResource(R.drawable.lang_en);
        	mArabicBtn.setBackgroundResource(R.drawable.lang_ar_highlight);
        }
        
        
        // Start: save the initial dashboard order and open the login screen
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {    
            try{
            // The default dashboard order is written each time Start is pressed. If it fails, the
            // exception is only printed and the login screen does not open.
            ArrayList<GridItem> mGridList = new GridItem().initialOrderItems(mContext);
                Service.iDashBoard.insertItems(mContext,mGridList);

                Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_top_in, R.anim.push_top_out);
                finish();
            }catch (Exception err) {
                err.printStackTrace();
            }

            }
        });
        setFonts();

        // All permissions are requested together if any one is missing. No result callback is
        // handled here.
        if (!hasPermissions(mContext, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }
    }

    // Checks that every given permission is granted
    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    public void clickEnglish(View view) {
    	new AppUtils(mContext).setLanguage("en");
    	AppUtils.setLocale(this,"en");
    	// The screen restarts with its own intent so the layout reinflates under the new locale.
    	Intent refresh = getIntent();
        finish();
        startActivity(refresh);
    }
    
    public void clickArabic(View view) {
    	new AppUtils(mContext).setLanguage("ar");
    	AppUtils.setLocale(this,"ar");
    	Intent refresh = getIntent();
        finish();
        startActivity(refresh);
    }

    private void setFonts() {
        Typeface typeFace = new FontSettings().setFonts(StartActivity.this, "Light");
        mStartButton.setTypeface(typeFace);
    }
    private void show_Contact_us_popUp(ImageButton imageButton){
        try {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = layoutInflater.inflate(R.layout.contact_us_popup, null);

            TextView phoneNumView = (TextView) customView.findViewById(R.id.contact_us_popup_phone_number);
            TextView mailIdView = (TextView) customView.findViewById(R.id.contact_us_popup_mail_id);

            final PopupWindow mPopupWindow = new PopupWindow(customView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
            // setElevation exists only from API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                mPopupWindow.setElevation(2.0f);
            }
            mPopupWindow.showAsDropDown(imageButton, 0, 0);

            // A tap anywhere on the popup content closes it. Outside touches close it as well.
            mPopupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
