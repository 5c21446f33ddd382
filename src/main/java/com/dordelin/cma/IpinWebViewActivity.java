package com.dordelin.cma;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.values.AppUtils;

/**
 * Full-screen web page for generating an IPIN, shown under a toolbar with a back arrow. A progress
 * bar stays visible until the first page finishes loading.
 */
public class IpinWebViewActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private Context mContext;
    private String mCurrentLang;
    private static IpinWebViewActivity mIpinWebViewActivity;
    private WebView mWebview;
    private Boolean mIsForeGround = true;
    private LinearLayout mLinearProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("CURRENT_ACTIVITY: ", this.getClass().getSimpleName());
        setContentView(R.layout.activity_ipin_webview);
        // Marks the app as visible on creation so that the first onResume does not treat this
        // launch as a return from the background.
        AppVisibilityStatus.activityResumed();
        // Static handle to the most recently created instance, returned by getInstance. onDestroy
        // clears it, so a finished activity is not kept reachable.
        mIpinWebViewActivity = this;
        mContext = this;
        mCurrentLang = new AppUtils(this).getLanguage();
        mToolbar = findViewById(R.id.include_top);
        mWebview = findViewById(R.id.webview);
        mLinearProgress = findViewById(R.id.linlaHeaderProgress);
        mLinearProgress.setVisibility(View.VISIBLE);

        setSupportActionBar(mToolbar);
        handleActionbar();
        webviewSettings();
    }

    public static IpinWebViewActivity getInstance() {
        return mIpinWebViewActivity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIpinWebViewActivity == this)
            mIpinWebViewActivity = null;
    }


    public void webviewSettings() {

        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setLoadWithOverviewMode(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setDatabaseEnabled(true);
        webViewClick();
    }

    public void webViewClick() {
        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // This hides the progress bar on every page finish; nothing in this class shows it
                // again after the first load.
                mLinearProgress.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });

        mWebview.setWebChromeClient(new WebChromeClient());

        // The lan parameter is always "en", whatever mCurrentLang holds.
        mWebview.loadUrl("https://payments.example/vas/generateipin.php?lan=en");


    }

    @Override
    public void onResume() {
        super.onResume();

        handleActionbar();

        // The visibility flag is read before activityResumed sets it. A false value means the app
        // came back from the background, which triggers user verification for this screen.
        mIsForeGround = AppVisibilityStatus.isActivityVisible();
        if (!mIsForeGround) {
            AppBackGroundSessionHandler handler = new AppBackGroundSessionHandler();
            handler.verifyUser(this, getResources().getString(R.string.class_label_ipin_web));
        }

        AppVisibilityStatus.activityResumed();
    }

    private void handleActionbar() {

        Drawable backArrow = getResources().getDrawable(R.drawable.white_back_icon);
        backArrow.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
        getSupportActionBar().setTitle(getResources().getString(R.string.class_label_ipin_web));


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                back();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through back() so the exit animation matches the language. Returning
        // false after finish() keeps the default back handling from running as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void back() {

        finish();

        // These slide directions are the reverse of the entry ones: "en" exits from the left, and
        // other languages exit from the right.
        if (mCurrentLang.equals("en"))
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
        else
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
    }



}
