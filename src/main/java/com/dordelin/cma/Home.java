package com.dordelin.cma;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.model.User;
import com.dordelin.netconnect.NetworkInformation;
import com.dordelin.values.AppUtils;

/**
 * Main screen after sign-in. It hosts the dashboard (HomeFragment); its menu opens the profile,
 * favourites, change password and contact screens, and logs out.
 */
public class Home extends AppCompatActivity {

    /** The screen on top of the stack; the other screens finish it when the session ends. */
    private static Home mInstance;
    private Context mContext;
    private String mCurrentLang;

    public static Home getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CURRENT_ACTIVITY: ", getClass().getSimpleName());
        setContentView(R.layout.activity_home);
        AppVisibilityStatus.activityResumed();
        mInstance = this;
        mContext = this;
        mCurrentLang = new AppUtils(this).getLanguage();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarnew);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.home_container, HomeFragment.newInstance(this)).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the background asks for the PIN first.
        if (!AppVisibilityStatus.isActivityVisible()) {
            new AppBackGroundSessionHandler().verifyUser(Home.this, getResources().getString(R.string.class_label_home));
        }
        AppVisibilityStatus.activityResumed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_profile:
                open(ProfileViewActivity.class);
                return true;
            case R.id.menu_favourites:
                open(FavouriteActivity.class);
                return true;
            case R.id.menu_change_password:
                open(ChangePasswordActivity.class);
                return true;
            case R.id.menu_contact_us:
                open(ContactUsActivity.class);
                return true;
            case R.id.menu_logout:
                new AlertDialog.Builder(this).setMessage(R.string.logout_msg)
                        .setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new Logout().execute();
                            }
                        }).setNegativeButton(R.string.no_label, null).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
        if (mCurrentLang.equals("en"))
            overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
        else
            overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
    }

    private class Logout extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            if (!NetworkInformation.isNetworkAvailable(mContext))
                return false;
            try {
                new User().doLogout(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            if (!sent) {
                showUIMessage(getResources().getString(R.string.no_network_label));
                return;
            }
            AppUtils utils = new AppUtils(mContext);
            utils.setUserPin("");
            utils.setUserName("");
            utils.setUserPan("");
            utils.setUserExpiryDate("");
            utils.setUserToken("");
            startActivity(new Intent(mContext, LoginActivity.class));
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
        }
    }

    private void showUIMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.currency_code_popup, null);
        ((TextView) view.findViewById(R.id.logout_message)).setText(message);
        AlertDialog alertDialog = builder.setView(view).setPositiveButton(R.string.ok_label, null).create();
        alertDialog.show();
        alertDialog.setView(view, 0, 0, 0, 0);
    }
}
