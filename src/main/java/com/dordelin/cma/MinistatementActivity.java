package com.dordelin.cma;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.adapter.MinistatementDetailedListAdapter;
import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.values.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MinistatementActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private ListView mListView;
    private TextView mHeadLabel, mComment, mLabelHead, mLabelValue;
    private JSONObject mJObj;
    private String mResponse, mWebservice, mTokenValueEle, mShareText, mFromClass, mHeadLabelValue, mCommentTextValue, mLabelValueText, mCurrentLang;
    private static MinistatementActivity mMinistatementActivity;
    private Boolean mIsForeGround = true;
    private String statement_type,request_type,senderName,receiverName;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CURRENT_ACTIVITY: ",getClass().getSimpleName());
        setContentView(R.layout.stmt__success_details_show);

        mListView = findViewById(R.id.stmt_detail_list);
        mToolbar = findViewById(R.id.lay_toolbar);
        mHeadLabel = findViewById(R.id.success_head);
        mComment = findViewById(R.id.comments);
        mLabelHead = findViewById(R.id.label_head);
        mLabelValue = findViewById(R.id.voucher_number);
        setSupportActionBar(mToolbar);
        AppVisibilityStatus.activityResumed();

        // Static reference returned by getInstance; it is the last created instance and is not
        // cleared here.
        mMinistatementActivity = this;
        mCurrentLang = new AppUtils(this).getLanguage();
        mContext = this;

        Bundle extras = getIntent().getExtras();
        statement_type = extras.getString("statement_type");
        request_type = extras.getString("request_type");
        try {
             senderName = extras.getString("senderName","");
             receiverName = extras.getString("receiverName","");
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // The names are logged only in a debug build; a release log is readable by other tools.
        if (BuildConfig.DEBUG) Log.d("senderName:",senderName  + "\nreceiverName:"+ receiverName);

        addPropertyValues();
        getBundleValue();

    }

    public static MinistatementActivity getInstance() {
        return mMinistatementActivity;
    }

    @Override
    public void onResume() {
        super.onResume();
        handleActionbar();
        // Reading visibility before marking resumed detects a return from background; only then is
        // the user re-verified.
        mIsForeGround = AppVisibilityStatus.isActivityVisible();
        if (!mIsForeGround) {
            new AppBackGroundSessionHandler().verifyUser(MinistatementActivity.this, getResources().getString(R.string.class_label_mini_second));
        }
        // Marked resumed after the check so the next resume sees this state.
        AppVisibilityStatus.activityResumed();

    }

    /**
     * Creates custom back navigation button
     */
    private void handleActionbar() {
        Drawable drawable = getResources().getDrawable(R.drawable.white_back_icon);
        drawable.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
        // mFromClass is set in getBundleValue during onCreate, which runs before onResume, so the
        // title is ready here.
        getSupportActionBar().setTitle(mFromClass);
    }

    /**
     * Retrieves json value from previous screen
     */
    private void getBundleValue() {
        Bundle extras = getIntent().getExtras();
        mFromClass = extras.getString("FROM_CLASS");
        mResponse = extras.getString("Response");
        mWebservice = extras.getString("WEBSERVICE");

        //Transforms string to json object
        mJObj = getJsonObj(mResponse);
        try {
            // If either key is missing, the matching field stays null and later shows as "null" in
            // the header and share text.
            mCommentTextValue = formatDate(mJObj.getString("tranDateTime"));
            mLabelValueText = mJObj.getString("tranAmount");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Retrieves the keys and labels of the selected service
        Map<String, String> map = mMiniMap.get(mWebservice);
        // Order of labels and keys comes from the map's own iteration order; only valCardTransfer
        // is a LinkedHashMap, so for the other services the row order is whatever HashMap yields,
        // not the put order. labels[i] pairs with keys[i] because both come from the same
        // unmodified map.
        Object[] labels = map.values().toArray();
        Object[] keys = map.keySet().toArray();

        String[] arr = new String[labels.length];
        //Assign service name to share item name variable
        mShareText = getWebServiceName(mWebservice);

        mShareText = mShareText + "\n" + mContext.getResources().getString(R.string.transaction_date_label) + " : " + mCommentTextValue + "\n" + mContext.getResources().getString(R.string.paid_amount_label) + " : " + mLabelValueText
                + "\t" + mContext.getResources().getString(R.string.currency_code_label);

        //Iterates for retrieves values from extracted key from map
        for (int i = 0; i < labels.length; i++) {
            try {
                //If item key points into a nested object (contains '|')
                if (keys[i].toString().contains("|")) {
                    try {
                        //Splits to get exact name
                        String[] parts = keys[i].toString().split("\\|");
                        String objectName = parts[0];
                        String fieldName = parts[1];
                        //Stores as an array of values in a string
                        arr[i] = mJObj.getJSONObject(objectName).getString(fieldName);
                        //Adds currency label
                        if (keys[i].equals("billInfo|meterFees") || keys[i].equals("billInfo|waterFees")) {
                            arr[i] = arr[i] + "\t" + mContext.getResources().getString(R.string.currency_code_label);
                        }
                    } catch (Exception e) {
                        arr[i] = "-";
                    }

                    //If item key matches with nec webservice
                    if (mWebservice.equals("nec") && (labels[i].equals(mContext.getResources().getString(R.string.token_label)))) {
                        // This replaces mShareText outright, discarding lines appended by earlier
                        // iterations; rows after this one are still appended.
                        mShareText = getWebServiceName(mWebservice) + "\n" + mContext.getResources().getString(R.string.transaction_date_label) + ":" + mCommentTextValue + "\n" + mContext.getResources().getString(R.string.token_label) + ":" + arr[i];
                        arr[i] = split(arr[i]);
                        mTokenValueEle = arr[i];
                        labels[i] = getResources().getString(R.string.paid_amount_label);
                        arr[i] = mLabelValueText + "\t" + mContext.getResources().getString(R.string.currency_code_label);
                    }

                } else {
                    try {
                        //Stores as an array of values in a string
                        if (checkPresenceOfkey(mJObj.keys(), keys[i].toString())) {
                            arr[i] = mJObj.getString(keys[i].toString());
                        }
                        //Adds currency label for certain keys
                        if (keys[i].equals("issuerTranFee") || keys[i].equals("tranAmount")) {
                            arr[i] = arr[i] + "\t" + mContext.getResources().getString(R.string.currency_code_label);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // Inquiry responses carry the billed amount under one of three spellings; the
                    // first present one wins.
                    if (mWebservice.equals("bill_inquiry") && keys[i].toString().equals("billedAmount")) {
                        if (checkPresenceOfkey(mJObj.keys(),"billedAmount")) {
                            arr[i] = mJObj.getString(keys[i].toString());
                        } else if (checkPresenceOfkey(mJObj.keys(),"BillAmount")){
                            arr[i] = mJObj.getString("BillAmount");
                        } else if (checkPresenceOfkey(mJObj.keys(),"billAmount")){
                            arr[i] = mJObj.getString("billAmount");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //Retrieves exact value from received response for certain webservice
                if (mWebservice.equals("bill_payment") && keys[i].toString().equals("payeeId")) {
                    arr[i] = getOperatorPaymentId(arr[i]);
                }

                if (mWebservice.equals("bill_payment") && keys[i].toString().equals("paymentInfo")) {
                    // Takes the part after the first '='; a value without '=' throws and is caught
                    // by the outer try, which also skips the share line for that row.
                    arr[i] = arr[i].split("=")[1];
                }

                if (mWebservice.equals("bill_inquiry") && keys[i].toString().equals("paymentInfo")) {
                    arr[i] = arr[i].split("=")[1];
                }

                if (mWebservice.equals("bill_inquiry") && keys[i].toString().equals("payeeId")) {
                    arr[i] = getOperatorInquiryId(arr[i]);
                }

                if (mWebservice.equals("top_up") && keys[i].toString().equals("payeeId")) {
                    arr[i] = getOperaterTopId(arr[i]);
                }

                if (mWebservice.equals("top_up") && keys[i].toString().equals("paymentInfo")) {
                    arr[i] = arr[i].split("=")[1];
                }

                if (mWebservice.equals("mohe") && keys[i].toString().startsWith("paymentInfo")) {
                    // paymentInfo is '/'-separated "name=value" pairs. For mohe, e.g.
                    // "a=123/b=2/c=1": seat is "123", course index 2, admission index 1. mohe_arab
                    // has one extra leading pair, so every index shifts by one.
                    String[] parts = mJObj.getString("paymentInfo").split("/");
                    if (labels[i].equals(mContext.getResources().getString(R.string.course_id_label))) {
                        // The parsed number is used directly as an index into course_id_arrays; an
                        // out-of-range or non-numeric value throws and the row keeps its earlier
                        // value.
                        arr[i] = getCourseName(Integer.parseInt(parts[1].split("=")[1]));
                    } else if (labels[i].equals(mContext.getResources().getString(R.string.admsn_label))) {
                        arr[i] = getAdmission(Integer.parseInt(parts[2].split("=")[1]));
                    } else if (labels[i].equals(mContext.getResources().getString(R.string.stud_seat_label))) {
                        arr[i] = parts[0].split("=")[1];
                    }
                }

                if (mWebservice.equals("mohe_arab") && keys[i].toString().startsWith("paymentInfo")) {
                    String[] parts = mJObj.getString("paymentInfo").split("/");
                    if (labels[i].equals(mContext.getResources().getString(R.string.course_id_label))) {
                        arr[i] = getCourseName(Integer.parseInt(parts[2].split("=")[1]));
                    } else if (labels[i].equals(mContext.getResources().getString(R.string.admsn_label))) {
                        arr[i] = getAdmission(Integer.parseInt(parts[3].split("=")[1]));
                    } else if (labels[i].equals(mContext.getResources().getString(R.string.stud_ph_no_label))) {
                        arr[i] = parts[1].split("=")[1];
                    }
                }

                //Adds value's to a string to share
                mShareText = mShareText + "\n" + labels[i] + " : " + arr[i];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        //Set adapter for listview
        MinistatementDetailedListAdapter adapter = new MinistatementDetailedListAdapter(mContext, arr, labels);
        mListView.setAdapter(adapter);

        // The rows (card numbers, names, amounts) are logged only in a debug build.
        for (int i = 0; BuildConfig.DEBUG && i < labels.length; i++) {
            Log.d("Arrays" + labels[i], "" + arr[i]);
        }

        //Retrieves value from localized string
        if (mWebservice.equals("Sahlh Pay")) {
            mHeadLabelValue = getString(R.string.class_label_sahlh_pay);
        } else {
            mHeadLabelValue = getWebServiceName(mWebservice);
        }
        setUiValues();
    }

    /**
     * Get webservice label from values string
     *
     * @param webservice
     * @return
     */
    private String getWebServiceName(String webservice) {
        //Retrieves values from values string
        String[] webService_list = mContext.getResources().getStringArray(R.array.history_type_values_arrays);
        String[] webService_name = mContext.getResources().getStringArray(R.array.history_type_labels_arrays);

        String selected_webService = "";

        //Iterates to get selected webservice name
        for (int i = 0; i <= webService_list.length - 1; i++) {
            if (webservice.equals(webService_list[i])) {
                selected_webService = webService_name[i];
            }
        }
        return selected_webService;
    }

    /**
     * Set's values to ui elements
     */
    private void setUiValues() {
        mHeadLabel.setText(mHeadLabelValue);
        mComment.setText(mCommentTextValue);
        mLabelHead.setText(mContext.getResources().getString(R.string.paid_amount_label));
        mLabelValue.setText(mLabelValueText + "\t" + mContext.getResources().getString(R.string.currency_code_label));

        //Adds token and token value to ui textviews
        if (mWebservice.equals("nec")) {
            mLabelHead.setText(R.string.token_label);
            mLabelValue.setText(mTokenValueEle);
        }
    }

    /**
     * Change's from string to date format
     *
     * @param date
     * @return
     */
    private String formatDate(String date) {
        // Converts e.g. "050623143005" (ddMMyyHHmmss) to "05-Jun-2023, 02:30 PM". Both formats use
        // the default locale. On a parse failure parsedDate stays null and format throws.
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MMM-yyyy, hh:mm a");
        SimpleDateFormat responseFormat = new SimpleDateFormat("ddMMyyHHmmss");
        Date parsedDate = null;

        //Parsing
        try {
            parsedDate = responseFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return displayFormat.format(parsedDate);
    }


    /**
     * formats token number into groups of four characters separated by '-'
     *
     * @param str
     * @return formatted token number
     */
    private String split(String str) {
        StringBuilder string = new StringBuilder();
        // index is 1-based so a dash goes after every fourth character but not after the last:
        // "12345678" becomes "1234-5678", "123456789" becomes "1234-5678-9". A space at a fourth
        // position gets no dash.
        for (int index = 1; index <= str.length(); index++) {
            char ch = str.charAt(index - 1);
            string.append(ch);
            if (ch != ' ' && index % 4 == 0 && index != str.length()) {
                string.append("-");
            }
        }
        return string.toString();
    }

    /**
     * Checks whether the iterated keys contain the given key
     *
     * @param keys
     * @param element
     * @return
     */

    private static boolean checkPresenceOfkey(Iterator<?> keys, String element) {
        Boolean isFound = false;

        // Consumes the iterator passed in, so callers must hand a fresh mJObj.keys() on each call,
        // as they do.
        while (keys.hasNext()) {
            String s = (String) keys.next();
            if (s.equals(element)) {
                isFound = true;
                break;
            }
        }
        return isFound;
    }

    /**
     * Retrieves payment id service name from values string
     *
     * @param response
     * @return
     */
    private String getOperatorPaymentId(String response) {
        String value = "";
        if (response.equals(getResources().getString(R.string.payee_id_zain_bill_payment))) {
            value = getResources().getString(R.string.zain_label);
        } else if (response.equals(getResources().getString(R.string.payee_id_mtn_bill_payment))) {
            value = getResources().getString(R.string.mtn_label);
        } else {
            value = getResources().getString(R.string.sudani_label);
        }
        return value;
    }

    /**
     * Retrieves payment id service name from values string
     *
     * @param response
     * @return
     */
    private String getOperatorInquiryId(String response) {
        String value = "";
        if (response.equals(getResources().getString(R.string.payee_id_zain_bill_payment))) {
            value = getResources().getString(R.string.zain_label);
        } else if (response.equals(getResources().getString(R.string.payee_id_mtn_bill_payment))) {
            value = getResources().getString(R.string.mtn_label);
        } else {
            value = getResources().getString(R.string.sudani_label);
        }
        return value;
    }

    /**
     * Retrieves payment id service name from values string
     *
     * @param response
     * @return
     */
    private String getOperaterTopId(String response) {
        String value = "";
        if (response.equals(getResources().getString(R.string.payee_id_zain_top_up))) {
            value = getResources().getString(R.string.zain_label);
        } else if (response.equals(getResources().getString(R.string.payee_id_mtn_top_up))) {
            value = getResources().getString(R.string.mtn_label);
        } else {
            value = getResources().getString(R.string.sudani_label);
        }
        return value;
    }

    /**
     * Retrieves course_name service name from values string
     *
     * @param course_id
     * @return
     */
    private String getCourseName(int course_id) {
        String[] course_id_values = getResources().getStringArray(R.array.course_id_arrays);
        return course_id_values[course_id];
    }

    /**
     * Retrieves form_name service name from values string
     *
     * @param form_no
     * @return
     */
    private String getAdmission(int form_no) {
        String[] form_values = getResources().getStringArray(R.array.form_kind_arrays);
        return form_values[form_no];
    }

    /**
     * Services name declared in map
     */
    Map<String, Map<String, String>> mMiniMap = new HashMap<>();

    Map<String, String> sahlhPayTransfer = new HashMap<>();
    Map<String, String> valCardTransfer = new LinkedHashMap<>();
    Map<String, String> valBillPayment = new HashMap<>();
    Map<String, String> valNec = new HashMap<>();
    Map<String, String> mTopUp = new HashMap<>();
    Map<String, String> mCustoms = new HashMap<>();
    Map<String, String> mMohe = new HashMap<>();
    Map<String, String> mMoheArab = new HashMap<>();
    Map<String, String> mBillInquiry = new HashMap<>();
    Map<String, String> mGenerateVoucher = new HashMap<>();

    /**
     * Add name of service to map
     */
    private void addPropertyValues() {

        // Must run before getBundleValue, which looks up mMiniMap; statement_type is compared with
        // equals, so a missing "statement_type" extra throws here.
        if(statement_type.equals("debit")){
            sahlhPayTransfer.put("PAN",mContext.getResources().getString(R.string.pan_label));
            sahlhPayTransfer.put("merchantcode",mContext.getResources().getString(R.string.merchant_code_label));
            sahlhPayTransfer.put("merchantName",mContext.getResources().getString(R.string.merchant_name_label));
            sahlhPayTransfer.put("issuerTranFee",mContext.getResources().getString(R.string.fee_label));
        }else{
            sahlhPayTransfer.put("senderName",mContext.getResources().getString(R.string.sender_name_label));
        }

        if(statement_type.equals("debit")) {
            // senderName and receiverName default to "" in onCreate, so an empty string means the
            // extra was absent. Receiver takes priority; only one name row is added. The key is
            // spelt "recieverName" and is matched as-is against the response.
            if (!receiverName.equals("")) {
                valCardTransfer.put("recieverName", mContext.getResources().getString(R.string.card_name_label));
            } else if (!senderName.equals("")) {
                valCardTransfer.put("senderName", mContext.getResources().getString(R.string.card_name_label));
            }
            valCardTransfer.put("PAN", mContext.getResources().getString(R.string.card_number_label));
            valCardTransfer.put("toCard", mContext.getResources().getString(R.string.to_card_label));
            valCardTransfer.put("issuerTranFee", mContext.getResources().getString(R.string.tran_fee_label));
        }
        else{
                valCardTransfer.put("PAN", mContext.getResources().getString(R.string.card_number_label));
                valCardTransfer.put("senderName", mContext.getResources().getString(R.string.card_name_label));
                valCardTransfer.put("toCard", mContext.getResources().getString(R.string.to_card_label));
                valCardTransfer.put("issuerTranFee", mContext.getResources().getString(R.string.tran_fee_label));
            }

        mBillInquiry.put("paymentInfo", mContext.getResources().getString(R.string.phone_number_label));
        mBillInquiry.put("payeeId", mContext.getResources().getString(R.string.operator_label));
        mBillInquiry.put("total", mContext.getResources().getString(R.string.total_label));
        mBillInquiry.put("billedAmount", mContext.getResources().getString(R.string.bill_amount_label));
        mBillInquiry.put("unbilledAmount", mContext.getResources().getString(R.string.unbill_amount_label));

        valBillPayment.put("paymentInfo", mContext.getResources().getString(R.string.phone_number_label));
        valBillPayment.put("payeeId", mContext.getResources().getString(R.string.operator_label));
        valBillPayment.put("PAN", mContext.getResources().getString(R.string.pan_label));

        mTopUp.put("paymentInfo", mContext.getResources().getString(R.string.phone_number_label));
        mTopUp.put("payeeId", mContext.getResources().getString(R.string.operator_label));
        mTopUp.put("PAN", mContext.getResources().getString(R.string.pan_label));

        valNec.put("billInfo|meterNumber", mContext.getResources().getString(R.string.meter_number_label));
        valNec.put("billInfo|customerName", mContext.getResources().getString(R.string.customer_name_label));
        // "tranAmount" is put twice; the later sales_amount_label replaces req_amount_label.
        valNec.put("tranAmount", mContext.getResources().getString(R.string.req_amount_label));
        valNec.put("billInfo|meterFees", mContext.getResources().getString(R.string.service_amount_label));
        valNec.put("billInfo|waterFees", mContext.getResources().getString(R.string.water_fee_label));
        valNec.put("issuerTranFee", mContext.getResources().getString(R.string.tran_fee_label));
        valNec.put("tranAmount", mContext.getResources().getString(R.string.sales_amount_label));
        valNec.put("billInfo|unitsInKWh", mContext.getResources().getString(R.string.units_kwh_label));
        valNec.put("billInfo|token", mContext.getResources().getString(R.string.token_label));
        valNec.put("PAN", mContext.getResources().getString(R.string.pan_label));

        mCustoms.put("billInfo|BankCode", mContext.getResources().getString(R.string.bank_code_label));
        mCustoms.put("PAN", mContext.getResources().getString(R.string.pan_label));
        mCustoms.put("billInfo|DeclarantName", mContext.getResources().getString(R.string.dec_name_label));
        mCustoms.put("billInfo|DeclarantNumber", mContext.getResources().getString(R.string.dec_num_label));
        mCustoms.put("billInfo|E-15ReceiptNumber", mContext.getResources().getString(R.string.e15_label));
        mCustoms.put("issuerTranFee", mContext.getResources().getString(R.string.tran_fee_label));

        // Three rows come from "paymentInfo"; the keys differ after it so that none replaces another.
        mMohe.put("paymentInfo#course", mContext.getResources().getString(R.string.course_id_label));
        mMohe.put("paymentInfo#admission", mContext.getResources().getString(R.string.admsn_label));
        mMohe.put("billInfo|arabicName", mContext.getResources().getString(R.string.stud_name_label));
        mMohe.put("paymentInfo", mContext.getResources().getString(R.string.stud_seat_label));
        mMohe.put("PAN", mContext.getResources().getString(R.string.pan_label));
        mMohe.put("billInfo|receiptNo", mContext.getResources().getString(R.string.rec_no_label));
        mMohe.put("billInfo|formNo", mContext.getResources().getString(R.string.application_no_label));
        mMohe.put("issuerTranFee", mContext.getResources().getString(R.string.tran_fee_label));

        mMoheArab.put("paymentInfo#course", mContext.getResources().getString(R.string.course_id_label));
        mMoheArab.put("paymentInfo#admission", mContext.getResources().getString(R.string.admsn_label));
        mMoheArab.put("billInfo|englishName", mContext.getResources().getString(R.string.stud_name_label));
        mMoheArab.put("paymentInfo", mContext.getResources().getString(R.string.stud_ph_no_label));
        mMoheArab.put("PAN", mContext.getResources().getString(R.string.pan_label));
        mMoheArab.put("billInfo|receiptNo", mContext.getResources().getString(R.string.rec_no_label));
        mMoheArab.put("billInfo|formNo", mContext.getResources().getString(R.string.application_no_label));
        mMoheArab.put("issuerTranFee", mContext.getResources().getString(R.string.tran_fee_label));

        mGenerateVoucher.put("PAN", mContext.getResources().getString(R.string.pan_label));
        mGenerateVoucher.put("voucherCode", mContext.getResources().getString(R.string.voucher_code_label));
        mGenerateVoucher.put("issuerTranFee", mContext.getResources().getString(R.string.tran_fee_label));

        //Assign methods to webservice
        mMiniMap.put("card_transfer", valCardTransfer);
        mMiniMap.put("bill_payment", valBillPayment);
        mMiniMap.put("nec", valNec);
        mMiniMap.put("top_up", mTopUp);
        mMiniMap.put("customs", mCustoms);
        mMiniMap.put("mohe", mMohe);
        mMiniMap.put("bill_inquiry", mBillInquiry);
        mMiniMap.put("mohe_arab", mMoheArab);
        mMiniMap.put("generate_voucher", mGenerateVoucher);
        // "Sahlh Pay" and "SahlhPay" share one map, and "SahlhGo" reuses the card transfer map, so
        // edits to those maps affect every alias.
        mMiniMap.put("Sahlh Pay",sahlhPayTransfer);
        mMiniMap.put("SahlhPay",sahlhPayTransfer);
        mMiniMap.put("SahlhGo",valCardTransfer);


    }


    /**
     * Performs navigation button click
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Performs back button down
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            // Returning false after back() still finishes the activity, since back() calls finish
            // itself.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Performs back navigation
     */
    private void back() {
        finish();
        // Slide direction follows reading direction: "en" enters from the left, any other language
        // from the right.
        if (mCurrentLang.equals("en")) {
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
        } else {
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
        }
    }

    /**
     * Converts string to json object
     *
     * @param json
     * @return json
     */
    private JSONObject getJsonObj(String json) {
        // Returns null on malformed or null input; getBundleValue then throws on the first mJObj
        // use outside its try.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * On click of share view
     *
     * @param view
     */
    public void clickShare(View view) {
        // mShareText is fully built in onCreate, so sharing reflects the rows as they were at
        // creation.
        Share.shareItem(mContext, mShareText);
    }
}
