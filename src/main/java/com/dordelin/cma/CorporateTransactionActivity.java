package com.dordelin.cma;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.adapter.CorporateGridAdapter;
import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.model.GridItem;
import com.dordelin.values.AppUtils;

import java.util.ArrayList;

/**
 * Grid screen whose only handled item is position 2, which opens the E15 payment screen; other
 * positions do nothing on click.
 */
public class CorporateTransactionActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private String mCurrentLang;
    /**
     * Holds the last created instance for getInstance(); it is set in onCreate and never cleared.
     */
    private static CorporateTransactionActivity mCorporateTransactionActivity;
    private Context mContext;
    private Typeface mFontFace;
    private String mFromClass;
    private Toolbar mToolbar;
    private ArrayList<GridItem> mGridItems;
    private GridView mGridView;
    private Boolean mIsForeGround = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String className = getClass().getSimpleName();
        Log.d("CURRENT_ACTIVITY: ", className);

        // Assigned before the layout is built, so getInstance() returns this activity even while
        // onCreate is still running.
        mCorporateTransactionActivity = this;
        AppVisibilityStatus.activityResumed();
        setContentView(R.layout.activity_corporate_grid);
        mToolbar = (Toolbar) findViewById(R.id.toolbarnew);
        mGridView = (GridView) findViewById(R.id.gridview);
        mGridItems = new GridItem().corporateItems(this);
        mGridView.setAdapter(new CorporateGridAdapter(this, mGridItems));
        mGridView.setOnItemClickListener(this);
        mCurrentLang = new AppUtils(this).getLanguage();
        setSupportActionBar(mToolbar);
        mContext = this;
        getBundleValue();
    }

    private void getBundleValue() {
        // getExtras() is not null-checked, so starting this activity without any extras throws
        // here.
        mFromClass = getIntent().getExtras().getString("FROM_CLASS");
        handleActionbar();
        fontSetting();
    }

    private void fontSetting() {
        FontSettings fontSettings = new FontSettings();
        mFontFace = fontSettings.setFonts(this, "Light");
    }

    /**
     * The slide direction follows the language: "en" enters from the right, anything else from the
     * left, mirroring back().
     */
    private void gotoNextClass(String methodName) {
        Intent mainMenu = new Intent(mContext, CustomAndHigherEducationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("FROM_CLASS", methodName);
        mainMenu.putExtras(bundle);
        startActivity(mainMenu);
        if (mCurrentLang.equals("en")) {
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
        } else {
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
        }
    }

    public static CorporateTransactionActivity getInstance() {
        return mCorporateTransactionActivity;
    }

    /**
     * Reads the visibility flag before marking this activity resumed, so a false value means the
     * app came back from the background and the user must be verified again.
     */
    public void onResume() {
        super.onResume();
        handleActionbar();
        mIsForeGround = AppVisibilityStatus.isActivityVisible();
        if (!mIsForeGround) {
            String mMessage = getResources().getString(R.string.class_label_corporate_first);
            final AppBackGroundSessionHandler sessionHandler = new AppBackGroundSessionHandler();
            sessionHandler.verifyUser(this, mMessage);
        }
        // Must stay after the check above; moving it earlier would make the flag always read
        // visible.
        AppVisibilityStatus.activityResumed();
    }

    private void handleActionbar() {
        final Drawable upArrow = getResources().getDrawable(R.drawable.white_back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
        getSupportActionBar().setTitle(R.string.class_label_alternate_corperate);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returning false after back() still finishes the activity, because back() calls finish()
     * itself.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The exit animation is the reverse of gotoNextClass: "en" leaves toward the left, other
     * languages toward the right.
     */
    private void back() {
        finish();
        if (mCurrentLang.equals("en")) {
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
        } else {
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 2:
                startActivity(new Intent(this, CustomsActivity1.class));
                break;
        }
    }
}
