package com.dordelin.cma;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.adapter.HistoryTypeAdapter;
import com.adapter.MinistatementListAdapter;
import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.model.MiniStatement;
import com.dordelin.values.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Mini statement: the user picks a transaction type, sent or received, and a date range, and
 * sees their transactions; a row opens MinistatementActivity.
 */
public class MinistatementPinEnteringActivity extends AppCompatActivity {
    private Context mContext;
    private Toolbar mToolbar;
    private Spinner mTypeSpinner;
    private RadioButton mCreditRadio;
    private TextView mStartDateText, mEndDateText, mMessageText;
    private Button mSubmitButton;
    private ListView mListView;
    private LinearLayout mProgressLayout;
    private String mFromClass, mCurrentLang, mStatementType;
    private ArrayList<MiniStatement> mMiniList = new ArrayList<MiniStatement>();
    private Boolean mIsForeGround = true;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    private static MinistatementPinEnteringActivity mMinistatementPinEnteringActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CURRENT_ACTIVITY: ", getClass().getSimpleName());
        setContentView(R.layout.activity_ministatement);

        mContext = this;
        mMinistatementPinEnteringActivity = this;
        mCurrentLang = new AppUtils(this).getLanguage();
        mFromClass = getIntent().getExtras().getString("FROM_CLASS");
        mToolbar = (Toolbar) findViewById(R.id.toolbarInclude);
        mTypeSpinner = (Spinner) findViewById(R.id.history_type_spinner);
        mCreditRadio = (RadioButton) findViewById(R.id.credit_radio);
        mStartDateText = (TextView) findViewById(R.id.start_date_text);
        mEndDateText = (TextView) findViewById(R.id.end_date_text);
        mMessageText = (TextView) findViewById(R.id.statement_message);
        mSubmitButton = (Button) findViewById(R.id.submit_button);
        mListView = (ListView) findViewById(R.id.ministatement_list);
        mProgressLayout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        setSupportActionBar(mToolbar);
        AppVisibilityStatus.activityResumed();

        mTypeSpinner.setAdapter(new HistoryTypeAdapter(mContext, mCurrentLang));
        // The range starts as today alone.
        mStartDateText.setText(mDateFormat.format(new Date()));
        mEndDateText.setText(mDateFormat.format(new Date()));

        mStartDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(mStartDateText);
            }
        });
        mEndDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(mEndDateText);
            }
        });
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSubmitAction();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showStatementDetails(mMiniList.get(position));
            }
        });
        fontSetting();
    }

    public static MinistatementPinEnteringActivity getInstance() {
        return mMinistatementPinEnteringActivity;
    }

    @Override
    public void onResume() {
        super.onResume();
        handleActionbar();
        // Visibility is read before it is marked resumed, so a return from the background
        // verifies the user again.
        mIsForeGround = AppVisibilityStatus.isActivityVisible();
        if (!mIsForeGround) {
            new AppBackGroundSessionHandler().verifyUser(this, getResources().getString(R.string.class_label_mini_first));
        }
        AppVisibilityStatus.activityResumed();
    }

    private void handleActionbar() {
        Drawable drawable = getResources().getDrawable(R.drawable.white_back_icon);
        drawable.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
        getSupportActionBar().setTitle(mFromClass);
    }

    private void fontSetting() {
        Typeface tf = new FontSettings().setFonts(this, "Light");
        mSubmitButton.setTypeface(tf);
        mStartDateText.setTypeface(tf);
        mEndDateText.setTypeface(tf);
        mMessageText.setTypeface(tf);
    }

    /**
     * Opens a date picker on the date the field shows and writes the picked date back to it.
     */
    private void pickDate(final TextView dateText) {
        final Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(mDateFormat.parse(dateText.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                calendar.set(year, month, day);
                dateText.setText(mDateFormat.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void buttonSubmitAction() {
        // The value sent is the one at the spinner's index in history_type_values_arrays.
        String type = getResources().getStringArray(R.array.history_type_values_arrays)[mTypeSpinner.getSelectedItemPosition()];
        mStatementType = mCreditRadio.isChecked() ? "credit" : "debit";
        mListView.setVisibility(View.GONE);
        mMessageText.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        new MiniStatementTask().execute(type, mStartDateText.getText().toString(),
                mEndDateText.getText().toString(), mStatementType);
    }

    private void serviceSuccess() {
        mProgressLayout.setVisibility(View.GONE);
        // A failure or an empty list comes back as one row with a local code (995 to 999) whose
        // message is shown instead of the list.
        if (!mMiniList.isEmpty() && String.valueOf(mMiniList.get(0).mStatusCode).matches("99[5-9]")) {
            mMessageText.setText(mMiniList.get(0).mResponseMessage);
            mMessageText.setVisibility(View.VISIBLE);
        } else {
            mListView.setAdapter(new MinistatementListAdapter(mContext, mMiniList));
            mListView.setVisibility(View.VISIBLE);
        }
    }

    private void showStatementDetails(MiniStatement statement) {
        Intent intent = new Intent(mContext, MinistatementActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("FROM_CLASS", mFromClass);
        bundle.putString("Response", statement.mResponse);
        bundle.putString("WEBSERVICE", statement.mWebservice);
        bundle.putString("statement_type", mStatementType);
        bundle.putString("request_type", statement.mRequestType);
        bundle.putString("senderName", statement.mSenderName);
        bundle.putString("receiverName", statement.mReceiverName);
        intent.putExtras(bundle);
        startActivity(intent);
        if (mCurrentLang.equals("en")) {
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
        } else {
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            back();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        finish();
        if (mCurrentLang.equals("en")) {
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
        } else {
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
        }
    }

    /**
     * Background Async Task to get the mini statement: type, start date, end date, statement type.
     */
    private class MiniStatementTask extends AsyncTask<String, Void, ArrayList<MiniStatement>> {

        @Override
        protected ArrayList<MiniStatement> doInBackground(String... args) {
            return new MiniStatement().getMinistatement(mContext, args[0], args[1], args[2], 1, args[3]);
        }

        @Override
        protected void onPostExecute(ArrayList<MiniStatement> result) {
            mMiniList = result;
            serviceSuccess();
        }
    }
}
