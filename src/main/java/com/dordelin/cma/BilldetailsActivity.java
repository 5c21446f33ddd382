package com.dordelin.cma;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.adapter.BillLInquirySuccessListAdapter;
import com.adapter.BillListAdapter;
import com.adapter.BillLpaymentSuccessListAdapter;
import com.adapter.HigherEducationSuccessListAdapter;
import com.adapter.MobileTopUpSuccessListAdapter;
import com.dordelin.custom.fonts.FontSettings;
import com.dordelin.customViews.NonScrollListView;
import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.model.BalanceDetails;
import com.dordelin.model.BillInquiry;
import com.dordelin.model.BillPayment;
import com.dordelin.model.CardTransfer;
import com.dordelin.model.GenerateVoucher;
import com.dordelin.values.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BilldetailsActivity extends AppCompatActivity {
    private TextView mHeadLabel, mComment, mLabel, mAmount, mShare;
    private Button mDone;
    private NonScrollListView mBillDetailsList;
    private GenerateVoucher mGenerateVoucher;
    private BalanceDetails mBalance;
    private Context mContext;
    private String mFromClass, mSms, mCurrentLang;
    private CardTransfer mCardTransfer;
    private Toolbar mToolbar;
    private BillInquiry mBillInquiry;
    private BillPayment mBillPayment;
    private static BilldetailsActivity mBilldetailsActivity;
    private Boolean mIsForeGround = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) { // Initialise Activity
        super.onCreate(savedInstanceState);
        Log.d("CURRENT_ACTIVITY: ", getClass().getSimpleName());
        setContentView(R.layout.bill__success_details_show);
        // Marks the app as visible from the first frame, so that onResume does not treat the first
        // display as a return from the background.
        AppVisibilityStatus.activityResumed();
        // A static handle lets other screens reach the current instance through getInstance. It
        // holds only the most recently created instance.
        mBilldetailsActivity = this;
        mContext = this;
        mCurrentLang = new AppUtils(this).getLanguage();

        // Map xml-objects
        mToolbar = (Toolbar) findViewById(R.id.lay_toolbar);
        mHeadLabel = (TextView) findViewById(R.id.success_head);
        mComment = (TextView) findViewById(R.id.comments);
        mLabel = (TextView) findViewById(R.id.label_head);
        mAmount = (TextView) findViewById(R.id.voucher_number);
        mShare = (TextView) findViewById(R.id.transfer_confirmation_button);
        mDone = (Button) findViewById(R.id.pan_reset_button);
        mBillDetailsList = (NonScrollListView) findViewById(R.id.bill_detail_list);
        setSupportActionBar(mToolbar);
        getBundleValue();
    }

    public static BilldetailsActivity getInstance() {
        return mBilldetailsActivity;
    }

    private void getBundleValue() {
        Bundle bundle = getIntent().getExtras();
        mFromClass = bundle.getString("FROM_CLASS");
        // The screen mode is chosen by comparing FROM_CLASS with localized resource strings, so
        // the caller must send exactly the string from the same resources. Several modes share the
        // CARDTRANSFER, PAYMENT or CORPORATE extra keys, and a value that matches none of the
        // branches leaves every model field null.
        if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_available_balance))) {
            mBalance = bundle.getParcelable("BALANCE");
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_card_transfer))) {
            mCardTransfer = bundle.getParcelable("CARDTRANSFER");
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_generate_voucher))) {
            mGenerateVoucher = bundle.getParcelable("VOUCHER");
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_bill_inquiry))) {
            mBillInquiry = bundle.getParcelable("BILL_DETAILS");
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_electricity_purchase))) {
            mBillPayment = bundle.getParcelable("ELECTRICITY");
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_bill_payment))) {
            mBillPayment = bundle.getParcelable("PAYMENT");
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_mobile_top_up))) {
            mBillPayment = bundle.getParcelable("PAYMENT");
        }else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_customs))) {
            mBillPayment = bundle.getParcelable("CORPORATE");
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_higher_education))) {
            mBillPayment = bundle.getParcelable("CORPORATE");
        } else if (mFromClass.equals(getResources().getString(R.string.class_label_fetch_contact))) {
            mCardTransfer = bundle.getParcelable("CARDTRANSFER");
        }else if (mFromClass.equals(getResources().getString(R.string.class_label_sahlh_pay))) {
            mCardTransfer = bundle.getParcelable("CARDTRANSFER");
        }
        // This step must run after the views are bound in onCreate, because fontSetting and
        // contentUpdationBasedOnClass write to those views.
        fontSetting();
    }

    private void fontSetting() {
        Typeface typefaceLight = new FontSettings().setFonts(this, "Light");
        mHeadLabel.setTypeface(typefaceLight);
        mComment.setTypeface(typefaceLight);
        mLabel.setTypeface(typefaceLight);
        mAmount.setTypeface(typefaceLight);
        contentUpdationBasedOnClass();
    }

    /**
     * Reads the visibility flag before marking the activity resumed. If the app had gone to the
     * background, the user is verified again before continuing.
     */
    public void onResume() {
        super.onResume();
        handleActionbar();
        mIsForeGround = AppVisibilityStatus.isActivityVisible();
        if (!mIsForeGround) new AppBackGroundSessionHandler().verifyUser(BilldetailsActivity.this, getResources().getString(R.string.class_label_bill_details));
        AppVisibilityStatus.activityResumed();

    }

    private void handleActionbar() {
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
    }

    /**
     * The modes checked here must stay in step with getBundleValue, since each setup method reads
     * the model field that getBundleValue filled. If no branch matches, the generic thank-you
     * texts are shown and mSms stays null.
     */
    private void contentUpdationBasedOnClass() {
        getSupportActionBar().setTitle(mFromClass);
        if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_bill_inquiry))) {
            setupBillInquiryDetails();
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_available_balance))) {
            setupAvailableBalance();
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_card_transfer)) || mFromClass.equals(mContext.getResources().getString(R.string.class_label_fetch_contact))) {
            setupCardTransfer();
        }else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_generate_voucher))) {
            setupVoucherDetails();
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_electricity_purchase))) {
            setupElectricityDetails();
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_bill_payment))) {
            setupBillPaymentDetails();
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_mobile_top_up))) {
            setupMobileTopUpDetails();
        } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_customs))) {
            setupCustomReceiptDetails();
        }else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_higher_education))) {
            setuphigherEducationDetails();
        }else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_sahlh_pay))) {
            setupSahlhPay();
        } else {
            mHeadLabel.setText(mContext.getResources().getString(R.string.thank_you_label));
            mComment.setText(mContext.getResources().getString(R.string.thank_you_for_payment_label));
            mLabel.setText(mContext.getResources().getString(R.string.paid_amount_label));
        }
        setButtonsLabel();
    }


    /**
     * Shows only the header and amount. No list adapter or share text is set in this mode, and any
     * exception is printed and ignored.
     */
    private void setupSahlhPay(){
        try{
            mHeadLabel.setText(mContext.getResources().getString(R.string.success_label));
            mComment.setText(mContext.getResources().getString(R.string.card_transfer_success_label));
            mLabel.setText(mContext.getResources().getString(R.string.transaction_amount_label));
            mBillDetailsList.setVisibility(View.VISIBLE);
            mAmount.setText(mCardTransfer.mTranAmount + " " + getResources().getString(R.string.currency_code_label)); //This is the transaction amount
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setupAvailableBalance() { // Update UI based on Available balance
        mHeadLabel.setText(mContext.getResources().getString(R.string.account_balance_label_in_recipet));
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        mComment.setText(mContext.getResources().getString(R.string.account_balance_dated_on_label) + " " + sdf.format(dateFormatClass(mBalance.mTransactionDate)));
        mLabel.setText(mContext.getResources().getString(R.string.account_balance_label_in_recipet));
        mBillDetailsList.setVisibility(View.INVISIBLE);
        mAmount.setText(mBalance.mBalance + " " + getResources().getString(R.string.currency_code_label));
        mSms = mContext.getResources().getString(R.string.account_balance_label) + "\n" +
                getResources().getString(R.string.transaction_date_label) + " : " + sdf.format(dateFormatClass(mBalance.mTransactionDate)) + "\n" +
                mLabel.getText().toString().trim() + " : " + mAmount.getText().toString().trim();
    }

    private void setupCardTransfer() {

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        mHeadLabel.setText(mContext.getResources().getString(R.string.success_label));
        mComment.setText(mContext.getResources().getString(R.string.card_transfer_success_label));
        mLabel.setText(mContext.getResources().getString(R.string.transaction_amount_label));
        mBillDetailsList.setVisibility(View.VISIBLE);
        mAmount.setText(mCardTransfer.mTranAmount + " " + getResources().getString(R.string.currency_code_label)); //This is the transaction amount
        String transactionDateTime = sdf.format(dateFormatClass(mCardTransfer.mTransactionDate));
        // The order of these values must match card_transfer_success_details_labels_array, because
        // mSms pairs labels and values by index.
        String[] details = {transactionDateTime, mCardTransfer.mUserPan, mCardTransfer.mToCard, mCardTransfer.mIssuerTranFee + " " + getResources().getString(R.string.currency_code_label)};
        String[] labelArrays = mContext.getResources().getStringArray(R.array.card_transfer_success_details_labels_array);
        mBillDetailsList.setAdapter(new BillListAdapter(mContext, details, mFromClass));
        if(mFromClass.equals(mContext.getResources().getString(R.string.class_label_card_transfer))){
                mSms = mContext.getResources().getString(R.string.class_label_card_transfer) + "\n"
                        + getResources().getString(R.string.date_label) + " : " + transactionDateTime + "\n" +
                        mLabel.getText().toString().trim() + "Send : " + mAmount.getText().toString().trim() + "\n" +
                        labelArrays[0] + " : " + details[0] + "\n" +
                        labelArrays[1] + " : " + details[1] + "\n" +
                        labelArrays[2] + " : " + details[2] + "\n" +
                        labelArrays[3] + " : " + details[3];
        }else{
            mSms = mContext.getResources().getString(R.string.class_label_fetch_contact) + "\n"
                    + getResources().getString(R.string.date_label) + " : " + transactionDateTime + "\n" +
                    mLabel.getText().toString().trim() + "Send : " + mAmount.getText().toString().trim() + "\n" +
                    labelArrays[0] + " : " + details[0] + "\n" +
                    labelArrays[1] + " : " + details[1] + "\n" +
                    labelArrays[2] + " : " + details[2] + "\n" +
                    labelArrays[3] + " : " + details[3];
        }
    }

    private void setupVoucherDetails() {
        mHeadLabel.setText(mContext.getResources().getString(R.string.success_label));
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String transDate = sdf.format(dateFormatClass(mGenerateVoucher.mTransactionDate));
        mComment.setText(mContext.getResources().getString(R.string.voucher_success_label));
        mLabel.setText(mContext.getResources().getString(R.string.voucher_code_label));
        mBillDetailsList.setVisibility(View.VISIBLE);
        mAmount.setText(mGenerateVoucher.mVoucherCode);
        // The order must match voucher_success_details_labels_array. The voucher code itself is
        // shown in mAmount, not in the list.
        String[] details = {transDate, mGenerateVoucher.mTransactionAmount + " " + getResources().getString(R.string.currency_code_label),
                mGenerateVoucher.mPanNumber, mGenerateVoucher.mIssuerTransfee + " " + getResources().getString(R.string.currency_code_label)};
        mBillDetailsList.setAdapter(new BillListAdapter(mContext, details, mFromClass));
        String[] labelArrays = mContext.getResources().getStringArray(R.array.voucher_success_details_labels_array);
        mSms = mContext.getResources().getString(R.string.class_label_alternate_cardless) + "\n" +
                labelArrays[0] + " : " + transDate + "\n" +
                labelArrays[1] + " : " + details[1] + "\n" +
                labelArrays[2] + " : " + details[2] + "\n" +
                mLabel.getText().toString().trim() + " : " + mAmount.getText().toString().trim() + "\n" +
                labelArrays[3] + " : " + details[3];
    }

    private void setupBillInquiryDetails() {
        mHeadLabel.setText(mContext.getResources().getString(R.string.bill_details_label));
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String billDate = sdf.format(dateFormatClass(mBillInquiry.mTransactionDate));
        mComment.setText(mContext.getResources().getString(R.string.bill_details_dated_on_label) + " " + billDate);
        mLabel.setText(mContext.getResources().getString(R.string.unbill_amount_label));
        mBillDetailsList.setVisibility(View.VISIBLE);
        mAmount.setText(mBillInquiry.mUnbilledAmount + " " + getResources().getString(R.string.currency_code_label));
        // Five entries, which must align with mobile_bill_inquiry_success_details_labels_array.
        String[] details = new String[5];
        // Takes the text after the first "=" in mPaymentInfo, so the string must contain at least
        // one "=" followed by a value. With "phone=0912345678" this yields "0912345678".
        details[0] = mBillInquiry.mPaymentInfo.split("=")[1];
        if (mBillInquiry.mPayeeId.equals(getResources().getString(R.string.payee_id_zain_bill_payment))) {
            details[1] = getResources().getString(R.string.zain_label);
        } else if (mBillInquiry.mPayeeId.equals(getResources().getString(R.string.payee_id_mtn_bill_payment))) {
            details[1] = getResources().getString(R.string.mtn_label);
        } else {
            details[1] = getResources().getString(R.string.sudani_label);
        }
        details[2] = mBillInquiry.mTotalAmount + " " + getResources().getString(R.string.currency_code_label);
        details[3] = mBillInquiry.mBilledAmount + " " + getResources().getString(R.string.currency_code_label);
        details[4] = mBillInquiry.mUnbilledAmount + " " + getResources().getString(R.string.currency_code_label);
        String[] labelArrays = getResources().getStringArray(R.array.mobile_bill_inquiry_success_details_labels_array);
        mBillDetailsList.setAdapter(new BillLInquirySuccessListAdapter(mContext, details, mBillInquiry.mPayeeId));
        mSms = mContext.getResources().getString(R.string.class_label_bill_inquiry) + "\n" +
                getResources().getString(R.string.date_label) + " : " + billDate + "\n" +
                labelArrays[0] + " : " + details[0] + "\n" +
                labelArrays[1] + " : " + details[1] + "\n" +
                labelArrays[2] + " : " + details[2] + "\n" +
                labelArrays[3] + " : " + details[3] + "\n" +
                labelArrays[4] + " : " + details[4] + "\n" +
                mLabel.getText().toString().trim() + " : " + mAmount.getText().toString().trim();
    }

    private void setupBillPaymentDetails() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String transDate = sdf.format(dateFormatClass(mBillPayment.mTransactionDate));
        mHeadLabel.setText(mContext.getResources().getString(R.string.thank_you_label));
        mComment.setText(mContext.getResources().getString(R.string.thank_you_for_payment_label));
        mLabel.setText(mContext.getResources().getString(R.string.paid_amount_label));
        mBillDetailsList.setVisibility(View.VISIBLE);
        mAmount.setText(mBillPayment.mTransactionAmount + " " + getResources().getString(R.string.currency_code_label));
        // Five entries, which must align with mobile_bill_payment_success_details_labels_array.
        // The paid amount is inserted between label 2 and label 3 in the share text.
        String[] details = new String[5];
        String[] labelArrays = getResources().getStringArray(R.array.mobile_bill_payment_success_details_labels_array);
        details[0] = transDate;
        details[1] = mBillPayment.mPaymentInfo.split("=")[1];
        if (mBillPayment.mPayeeId.equals(getResources().getString(R.string.payee_id_zain_bill_payment))) {
            details[2] = getResources().getString(R.string.zain_label);
        } else if (mBillPayment.mPayeeId.equals(getResources().getString(R.string.payee_id_mtn_bill_payment))) {
            details[2] = getResources().getString(R.string.mtn_label);
        } else {
            details[2] = getResources().getString(R.string.sudani_label);
        }
        details[3] = mBillPayment.mTransactionAmount + " " + getResources().getString(R.string.currency_code_label);
        details[4] = mBillPayment.mPanNumber;

        mBillDetailsList.setAdapter(new BillLpaymentSuccessListAdapter(mContext, details, mBillPayment.mPayeeId));
        mSms = mContext.getResources().getString(R.string.class_label_bill_payment) + "\n" +
                labelArrays[0] + " : " + details[0] + "\n" +
                labelArrays[1] + " : " + details[1] + "\n" +
                labelArrays[2] + " : " + details[2] + "\n" +
                mLabel.getText().toString().trim() + " : " + mAmount.getText().toString().trim() + "\n" +
                labelArrays[3] + " : " + details[3] + "\n" +
                labelArrays[4] + " : " + details[4];
    }

    private void setupMobileTopUpDetails() { // This method is used to update the content for success page
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String transDate = sdf.format(dateFormatClass(mBillPayment.mTransactionDate));
        mHeadLabel.setText(mContext.getResources().getString(R.string.thank_you_label));
        mComment.setText(mContext.getResources().getString(R.string.thank_you_for_payment_label));
        mLabel.setText(mContext.getResources().getString(R.string.paid_amount_label));
        mBillDetailsList.setVisibility(View.VISIBLE);
        mAmount.setText(mBillPayment.mTransactionAmount + " " + getResources().getString(R.string.currency_code_label));
        String[] labelArrays = getResources().getStringArray(R.array.mobile_bill_payment_success_details_labels_array);
        String[] details = new String[5];
        details[0] = transDate;
        details[1] = mBillPayment.mPaymentInfo.split("=")[1];
        // Top-up uses its own payee ids, which are different from the bill-payment ids checked in
        // setupBillPaymentDetails.
        if (mBillPayment.mPayeeId.equals(getResources().getString(R.string.payee_id_zain_top_up))) {
            details[2] = getResources().getString(R.string.zain_label);
        } else if (mBillPayment.mPayeeId.equals(getResources().getString(R.string.payee_id_mtn_top_up))) {
            details[2] = getResources().getString(R.string.mtn_label);
        } else {
            details[2] = getResources().getString(R.string.sudani_label);
        }
        details[3] = mBillPayment.mTransactionAmount + " " + getResources().getString(R.string.currency_code_label);
        details[4] = mBillPayment.mPanNumber;
        mBillDetailsList.setAdapter(new MobileTopUpSuccessListAdapter(mContext, details, mBillPayment.mPayeeId));
        mSms = mContext.getResources().getString(R.string.class_label_mobile_top_up) + "\n" +
                labelArrays[0] + " : " + details[0] + "\n" +
                labelArrays[1] + " : " + details[1] + "\n" +
                labelArrays[2] + " : " + details[2] + "\n" +
                mLabel.getText().toString().trim() + " : " + mAmount.getText().toString().trim() + "\n" +
                labelArrays[3] + " : " + details[3] + "\n" +
                labelArrays[4] + " : " + details[4];
    }

    private void setupElectricityDetails() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String transDate = sdf.format(dateFormatClass(mBillPayment.mTransactionDate));
        mHeadLabel.setText(mContext.getResources().getString(R.string.thank_you_label));
        mComment.setText(mContext.getResources().getString(R.string.thank_you_for_payment_label));
        mLabel.setText(mContext.getResources().getString(R.string.token_label));
        mBillDetailsList.setVisibility(View.VISIBLE);
        mAmount.setText(split(mBillPayment.mToken));
        // Ten entries, which must align index by index with
        // electricity_success_details_labels_array for the share text. The transaction amount
        // appears twice, at positions 3 and 7.
        String[] details = {transDate, mBillPayment.mMeterNumber, mBillPayment.mCustomerName,
                mBillPayment.mTransactionAmount + " " + getResources().getString(R.string.currency_code_label),
                mBillPayment.mMeterFees + " " + getResources().getString(R.string.currency_code_label),
                mBillPayment.mWaterFees + " " + getResources().getString(R.string.currency_code_label),
                mBillPayment.mIssuerTranFee + " " + getResources().getString(R.string.currency_code_label),
                mBillPayment.mTransactionAmount + " " + getResources().getString(R.string.currency_code_label),
                mBillPayment.mUnits, mBillPayment.mPanNumber};
        mBillDetailsList.setAdapter(new BillListAdapter(mContext, details, mFromClass));
        String[] labelArrays = mContext.getResources().getStringArray(R.array.electricity_success_details_labels_array);
        mSms = mContext.getResources().getString(R.string.class_label_electricity_purchase) + "\n" +
                labelArrays[0] + " : " + details[0] + "\n" +
                labelArrays[1] + " : " + details[1] + "\n" +
                labelArrays[2] + " : " + details[2] + "\n" +
                labelArrays[3] + " : " + details[3] + "\n" +
                labelArrays[4] + " : " + details[4] + "\n" +
                labelArrays[5] + " : " + details[5] + "\n" +
                labelArrays[6] + " : " + details[6] + "\n" +
                labelArrays[7] + " : " + details[7] + "\n" +
                labelArrays[8] + " : " + details[8] + "\n" +
                mLabel.getText().toString().trim() + " : " + mBillPayment.mToken + "\n" +
                labelArrays[9] + " : " + details[9];
    }

    private void setupCustomReceiptDetails() { // This method is used to update the content for success page
        mHeadLabel.setText(mContext.getResources().getString(R.string.success_label));
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String transDate = sdf.format(dateFormatClass(mBillPayment.mTransactionDate));
        mComment.setText(mContext.getResources().getString(R.string.amount_transfered_label));
        mLabel.setText(mContext.getResources().getString(R.string.amount_paid_label));
        mBillDetailsList.setVisibility(View.VISIBLE);
        mAmount.setText(mBillPayment.mTransactionAmount + " " + getResources().getString(R.string.currency_code_label));
        String[] labelArrays = getResources().getStringArray(R.array.customs_success_details_labels_array);
        // Seven entries, which must align with customs_success_details_labels_array.
        String[] details = {transDate, mBillPayment.mBankCode, mBillPayment.mPanNumber,
                mBillPayment.mDeclarantName, mBillPayment.mDeclarantNumber, mBillPayment.mE_15ReceiptNumber, mBillPayment.mIssuerTranFee + " " + getResources().getString(R.string.currency_code_label)};
        mBillDetailsList.setAdapter(new BillListAdapter(mContext, details, mFromClass));
        mSms = mContext.getResources().getString(R.string.class_label_customs) + "\n" +
                labelArrays[0] + " : " + details[0] + "\n" +
                labelArrays[1] + " : " + details[1] + "\n" +
                labelArrays[2] + " : " + details[2] + "\n" +
                mLabel.getText().toString().trim() + " : " + mAmount.getText().toString().trim() + "\n" +
                labelArrays[3] + " : " + details[3] + "\n" +
                labelArrays[4] + " : " + details[4] + "\n" +
                labelArrays[5] + " : " + details[5] + "\n" +
                labelArrays[6] + " : " + details[6];
    }

    private void setuphigherEducationDetails() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String transDate = sdf.format(dateFormatClass(mBillPayment.mTransactionDate));
        mHeadLabel.setText(mContext.getResources().getString(R.string.success_label));
        mComment.setText(mContext.getResources().getString(R.string.amount_transfered_label));
        mLabel.setText(mContext.getResources().getString(R.string.application_no_label));
        String[] labelArrays;
        mBillDetailsList.setVisibility(View.VISIBLE);
        mAmount.setText(mBillPayment.mFormNumber);
        // mPaymentInfo is split on "/" into key=value pairs, and only the text after each "=" is
        // used. The position of each field depends on the payee: the branch below reads indexes 0
        // to 2, and the other branch reads indexes 1 to 3.
        String[] value = mBillPayment.mPaymentInfo.split("/");
        // Nine entries, which must align with whichever HE label array the payee selects below.
        String[] details = new String[9];
        details[0] = transDate;
        if (mBillPayment.mPayeeId.equals(getResources().getString(R.string.payee_id_higher_education))) {
            labelArrays = getResources().getStringArray(R.array.HE_Sudan_success_details_labels_array);
            // The numeric values after "=" are used directly as indexes into resource arrays, so
            // each must parse as an int and fall within the length of course_id_arrays or
            // form_kind_arrays.
            details[1] = getCourseName(Integer.parseInt(value[1].split("=")[1]));
            details[2] = getAdmission(Integer.parseInt(value[2].split("=")[1]));
            details[3] = mBillPayment.mStudArabName;
            details[4] = value[0].split("=")[1];
        } else {
            labelArrays = getResources().getStringArray(R.array.HE_arab_success_details_labels_array);
            details[1] = getCourseName(Integer.parseInt(value[2].split("=")[1]));
            details[2] = getAdmission(Integer.parseInt(value[3].split("=")[1]));
            details[3] = mBillPayment.mStudEngName;
            details[4] = value[1].split("=")[1];
        }
        details[5] = mBillPayment.mPanNumber;
        details[6] = mBillPayment.mTransactionAmount + " " + getResources().getString(R.string.currency_code_label);
        details[7] = mBillPayment.mIssuerTranFee + " " + getResources().getString(R.string.currency_code_label);
        details[8] = mBillPayment.mReceiptNumber;

        mBillDetailsList.setAdapter(new HigherEducationSuccessListAdapter(mContext, details, mBillPayment.mPayeeId));
        mSms = mContext.getResources().getString(R.string.class_label_higher_education) + "\n" +
                mLabel.getText().toString().trim() + " : " + mAmount.getText().toString().trim() + "\n" +
                labelArrays[0] + " : " + details[0] + "\n" +
                labelArrays[1] + " : " + details[1] + "\n" +
                labelArrays[2] + " : " + details[2] + "\n" +
                labelArrays[3] + " : " + details[3] + "\n" +
                labelArrays[4] + " : " + details[4] + "\n" +
                labelArrays[5] + " : " + details[5] + "\n" +
                labelArrays[6] + " : " + details[6] + "\n" +
                labelArrays[7] + " : " + details[7] + "\n" +
                labelArrays[8] + " : " + details[8];
    }

    private void setButtonsLabel() {
        mShare.setText(mContext.getResources().getString(R.string.share_label));
        mDone.setText(mContext.getResources().getString(R.string.done_label));
        // Clearing the transformation method stops the button from showing its label in all
        // capitals.
        mDone.setTransformationMethod(null);

    }

    /**
     * Parses the transaction timestamp as day, month, two-digit year, hour, minute and second, so
     * "250123143005" reads as 25 Jan 2023 14:30:05. On a parse failure the stack trace is printed
     * and null is returned, so callers get null rather than an exception from here.
     */
    private Date dateFormatClass(String date) {
        Date dateObj = null;
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
        try {
            dateObj = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateObj;
    }

    /**
     * Shares the text built by the selected setup method. mSms is null when FROM_CLASS matched no
     * setup branch, and in sahlh-pay mode.
     */
    public void clickShare(View view) {
        Share.shareItem(mContext, mSms);

    }
    public void doneClick(View v) {
        back();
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
     * Back is redirected to the same cleanup as Done, and false is returned after handling it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Closes the screens that led here, including Home, and then starts a fresh Home, so that Back
     * cannot return into a finished transaction. Any failure while closing those screens is
     * caught, so navigation to Home still happens.
     */
    private void back() {
        try{
            if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_available_balance))) {
                AvailableBalanceActivity.getInstance().finish();
            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_bill_inquiry))) {
                BillInquiryActivity.getInstance().finish();
            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_bill_payment))
                    || mFromClass.equals(mContext.getResources().getString(R.string.class_label_mobile_top_up))) {
                BillPaymentAndTopUpActivity.getInstance().finish();
            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_card_transfer))) {
                CardTransferActivity.getInstance().finish();
            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_electricity_purchase))) {
                ElectricityPurchaseActivity.getInstance().finish();
            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_generate_voucher))) {
                GenerateVoucherActivity.getInstance().finish();
            } else if (mFromClass.equals(mContext.getResources().getString(R.string.class_label_customs)) || mFromClass.equals(mContext.getResources().getString(R.string.class_label_higher_education))){
                CorporateTransactionActivity.getInstance().finish();
                CustomAndHigherEducationActivity.getInstance().finish();
            }else if(mFromClass.equals(mContext.getResources().getString(R.string.class_label_fetch_contact))) {
                FetchContacts.getInstance().finish();
                SahlhTransferActivity.getInstance().finish();
            }else if(mFromClass.equals(mContext.getResources().getString(R.string.class_label_sahlh_pay))) {
                EtranPaymentActivity.getInstance().finish();
                SahlhPayConfirmActivity.getInstance().finish();
            }
            // Home is closed and then restarted by the startActivity call below.
            Home.getInstance().finish();
        }catch (Exception e){
            e.printStackTrace();
        }
        startActivity(new Intent(this, Home.class));
        // The slide direction follows reading direction: English slides in from the left, and
        // every other language slides in from the right.
        if (mCurrentLang.equals("en")) {
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.disappear);
        } else {
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.disappear);
        }
        finish();
    }

    // Inserts " - " after every fourth character of the token
    private String split(String inputString) {
        StringBuilder outputString = new StringBuilder();
        for (int i = 1; i <= inputString.length(); i++) {
            char currentChar = inputString.charAt(i - 1);
            outputString.append(currentChar);
            // The i != length check keeps a token whose length is a multiple of four from ending
            // in a dangling " - ".
            if (currentChar != ' ' && (i % 4) == 0 && i != inputString.length()) {
                outputString.append(" - ");
            }
        }
        return outputString.toString();

    }

    /**
     * The id is used as a direct zero-based index, so an id of 0 returns the first name in the
     * array.
     */
    private String getCourseName(int id) {
        String[] names = getResources().getStringArray(R.array.course_id_arrays);
        return names[id];
    }

    private String getAdmission(int id) {
        String[] names = getResources().getStringArray(R.array.form_kind_arrays);
        return names[id];
    }
}
