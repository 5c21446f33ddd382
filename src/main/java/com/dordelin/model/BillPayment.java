package com.dordelin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dordelin.netconnect.WebServices;

import java.util.Iterator;

import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bill payment result with many biller-specific fields. Only keys present in the reply are set,
 * and every other field stays null.
 */
public class BillPayment implements Parcelable {

    public String mIssuerTranFee, mResponseCode, mResponseMessage, mTransactionDate, mPanNumber,
            mTransactionFee, mTransactionAmount, mPaymentInfo, mAvailableBalance, mLeger,
            mAcqTranFee, mCustomerName, mUnits, mWaterFees, mOpertorMessage, mMeterFees, mToken,
            mAccountNo, mMeterNumber, mNetAmount, mReceiptNumber, mFromAccount, mPayeeId, mFormNumber,
            mE_15ReceiptNumber, mBankCode, mDec_No, mDeclarantName, mDeclarantNumber, mStudEngName,
            mStudArabName;
    /**
     * The raw reply body of this payment's request.
     */
    public String mResponseData;

    public BillPayment(Context context, String pan, String expiryDate, String amount, String ipin,
                       String payeeId, String paymentInfo, String cardType, String uuid) {
        try {
            // The body is decoded as UTF-8. Failures are ignored, so parsing gets null and throws,
            // and the caller is left without a payment.
            mResponseData = EntityUtils.toString(WebServices.doBillPayment(context, pan, expiryDate,
                    amount, ipin, payeeId, paymentInfo, cardType, uuid).getEntity(), "UTF-8")
                    .trim();

        } catch (Exception ignore) {

        }
        billPaymentResponseFetching(mResponseData);
    }

    private void billPaymentResponseFetching(String responseData) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(responseData);

            // Every key is guarded by a presence check, so a sparse reply fills what it has
            // instead of aborting at the first absent key.
            if (checkPresenceOfkey(jsonObject.keys(), "issuerTranFee"))
                mIssuerTranFee = jsonObject.getString("issuerTranFee");
            if (checkPresenceOfkey(jsonObject.keys(), "responseCode"))
                mResponseCode = jsonObject.getString("responseCode");
            if (checkPresenceOfkey(jsonObject.keys(), "responseMessage"))
                mResponseMessage = jsonObject.getString("responseMessage");
            if (checkPresenceOfkey(jsonObject.keys(), "tranDateTime"))
                mTransactionDate = jsonObject.getString("tranDateTime");
            if (checkPresenceOfkey(jsonObject.keys(), "PAN"))
                mPanNumber = jsonObject.getString("PAN");
            if (checkPresenceOfkey(jsonObject.keys(), "tranFee"))
                mTransactionFee = jsonObject.getString("tranFee");
            if (checkPresenceOfkey(jsonObject.keys(), "tranAmount"))
                mTransactionAmount = jsonObject.getString("tranAmount");
            if (checkPresenceOfkey(jsonObject.keys(), "paymentInfo"))
                mPaymentInfo = jsonObject.getString("paymentInfo");
            if (checkPresenceOfkey(jsonObject.keys(), "payeeId"))
                mPayeeId = jsonObject.getString("payeeId");
            if (checkPresenceOfkey(jsonObject.keys(), "acqTranFee"))
                mAcqTranFee = jsonObject.getString("acqTranFee");
            // The nested fields are read only when "billInfo" exists. Otherwise all
            // biller-specific fields remain null.
            if (checkPresenceOfkey(jsonObject.keys(), "billInfo")) {
                JSONObject billInfo = jsonObject.getJSONObject("billInfo");
                if (checkPresenceOfkey(billInfo.keys(), "customerName"))
                    mCustomerName = billInfo.getString("customerName");
                if (checkPresenceOfkey(billInfo.keys(), "unitsInKWh"))
                    mUnits = billInfo.getString("unitsInKWh");
                if (checkPresenceOfkey(billInfo.keys(), "waterFees"))
                    mWaterFees = billInfo.getString("waterFees");
                if (checkPresenceOfkey(billInfo.keys(), "opertorMessage"))
                    mOpertorMessage = billInfo.getString("opertorMessage");
                if (checkPresenceOfkey(billInfo.keys(), "meterFees"))
                    mMeterFees = billInfo.getString("meterFees");
                if (checkPresenceOfkey(billInfo.keys(), "token"))
                    mToken = billInfo.getString("token");
                if (checkPresenceOfkey(billInfo.keys(), "accountNo"))
                    mAccountNo = billInfo.getString("accountNo");
                if (checkPresenceOfkey(billInfo.keys(), "meterNumber"))
                    mMeterNumber = billInfo.getString("meterNumber");
                if (checkPresenceOfkey(billInfo.keys(), "netAmount"))
                    mNetAmount = billInfo.getString("netAmount");
                // "fromAccount" is read from the top-level object, not billInfo, even though the
                // check sits inside the billInfo branch. It is therefore set only when billInfo is
                // also present.
                if (checkPresenceOfkey(jsonObject.keys(), "fromAccount"))
                    mFromAccount = jsonObject.getString("fromAccount");
                if (checkPresenceOfkey(billInfo.keys(), "receiptNo"))
                    mReceiptNumber = billInfo.getString("receiptNo");
                if (checkPresenceOfkey(billInfo.keys(), "formNo"))
                    mFormNumber = billInfo.getString("formNo");
                // The key names here contain '-' and '.', and they must match the reply exactly
                // because the lookup is case- and character-exact.
                if (checkPresenceOfkey(billInfo.keys(), "E-15ReceiptNumber"))
                    mE_15ReceiptNumber = billInfo.getString("E-15ReceiptNumber");
                if (checkPresenceOfkey(billInfo.keys(), "BankCode"))
                    mBankCode = billInfo.getString("BankCode");
                if (checkPresenceOfkey(billInfo.keys(), "Dec.No"))
                    mDec_No = billInfo.getString("Dec.No");
                if (checkPresenceOfkey(billInfo.keys(), "DeclarantNumber"))
                    mDeclarantNumber = billInfo.getString("DeclarantNumber");
                if (checkPresenceOfkey(billInfo.keys(), "DeclarantName"))
                    mDeclarantName = billInfo.getString("DeclarantName");
                if (checkPresenceOfkey(billInfo.keys(), "englishName"))
                    mStudEngName = billInfo.getString("englishName");
                if (checkPresenceOfkey(billInfo.keys(), "arabicName"))
                    mStudArabName = billInfo.getString("arabicName");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Linear, case-sensitive scan that consumes the iterator it is given, so callers pass a fresh
     * keys() each time.
     */
    private static boolean checkPresenceOfkey(Iterator<?> jsonKey, String checkKey) {
        boolean isKeyPresent = false;
        while (jsonKey.hasNext()) {
            String key = (String) jsonKey.next();
            if (key.equals(checkKey)) {
                isKeyPresent = true;
                break;
            }
        }
        return isKeyPresent;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order must match BillPayment(Parcel) exactly. mAvailableBalance and mLeger are written
     * even though the parser never sets them, so they travel as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mIssuerTranFee);
        dest.writeString(mResponseCode);
        dest.writeString(mResponseMessage);
        dest.writeString(mTransactionDate);
        dest.writeString(mPanNumber);
        dest.writeString(mTransactionFee);
        dest.writeString(mTransactionAmount);
        dest.writeString(mPaymentInfo);
        dest.writeString(mAvailableBalance);
        dest.writeString(mLeger);
        dest.writeString(mAcqTranFee);
        dest.writeString(mCustomerName);
        dest.writeString(mUnits);
        dest.writeString(mWaterFees);
        dest.writeString(mOpertorMessage);
        dest.writeString(mMeterFees);
        dest.writeString(mToken);
        dest.writeString(mAccountNo);
        dest.writeString(mMeterNumber);
        dest.writeString(mNetAmount);
        dest.writeString(mFromAccount);
        dest.writeString(mReceiptNumber);
        dest.writeString(mFormNumber);
        dest.writeString(mPayeeId);
        dest.writeString(mBankCode);
        dest.writeString(mE_15ReceiptNumber);
        dest.writeString(mDec_No);
        dest.writeString(mDeclarantName);
        dest.writeString(mDeclarantNumber);
        dest.writeString(mStudEngName);
        dest.writeString(mStudArabName);
    }

    public static final Creator<BillPayment> CREATOR = new Creator<BillPayment>() {
        public BillPayment createFromParcel(Parcel in) {
            return new BillPayment(in);
        }

        public BillPayment[] newArray(int size) {
            return new BillPayment[size];
        }
    };

    /**
     * Mirrors writeToParcel order; inserting a field means adding it at the same position in both.
     */
    private BillPayment(Parcel in) {
        mIssuerTranFee = in.readString();
        mResponseCode = in.readString();
        mResponseMessage = in.readString();
        mTransactionDate = in.readString();
        mPanNumber = in.readString();
        mTransactionFee = in.readString();
        mTransactionAmount = in.readString();
        mPaymentInfo = in.readString();
        mAvailableBalance = in.readString();
        mLeger = in.readString();
        mAcqTranFee = in.readString();
        mCustomerName = in.readString();
        mUnits = in.readString();
        mWaterFees = in.readString();
        mOpertorMessage = in.readString();
        mMeterFees = in.readString();
        mToken = in.readString();
        mAccountNo = in.readString();
        mMeterNumber = in.readString();
        mNetAmount = in.readString();
        mFromAccount = in.readString();
        mReceiptNumber = in.readString();
        mFormNumber = in.readString();
        mPayeeId = in.readString();
        mBankCode = in.readString();
        mE_15ReceiptNumber = in.readString();
        mDec_No = in.readString();
        mDeclarantName = in.readString();
        mDeclarantNumber = in.readString();
        mStudEngName = in.readString();
        mStudArabName = in.readString();
    }

}
