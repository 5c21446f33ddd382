package com.dordelin.cma;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dordelin.values.AppUtils;

/**
 * Screen shown after a customs payment; it only offers a back action, whose slide direction
 * follows the saved app language.
 */
public class CustomsSuccessActivity extends AppCompatActivity {

    Toolbar toolbar;
    String mCurrentLang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("CURRENT_ACTIVITY: ", this.getClass().getSimpleName());

        setContentView(R.layout.activity_customs_success);

        AppUtils appUtils = new AppUtils(CustomsSuccessActivity.this);
        mCurrentLang = appUtils.getLanguage();

        toolbar = (Toolbar) findViewById(R.id.toolbarInclude);
        setSupportActionBar(toolbar);
        handleActionbar();
    }

    /**
     * The back icon is tinted white here because it is drawn on the toolbar, not taken from the
     * theme.
     */
    private void handleActionbar() {
        Drawable upArrow = getResources().getDrawable(R.drawable.white_back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
        getSupportActionBar().setTitle(getResources().getString(R.string.class_label_e15));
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


    private void back() {

        finish();

        // Only the exact value "en" gives the left slide; every other language, including an empty
        // value, slides in from the right.
        if (mCurrentLang.equals("en")) {

            overridePendingTransition(R.anim.in_from_left,R.anim.disappear);
        }
        else
        {

            overridePendingTransition(R.anim.in_from_right,R.anim.disappear);
        }

    }

}
