package com.dordelin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dordelin.netconnect.WebServices;

import java.util.Iterator;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Bill inquiry result. The constructor issues the request on the calling thread and fills fields
 * from the JSON reply.
 */
public class BillInquiry implements Parcelable {

    public String mPan, mResponsecode, mUuid, mApplicationID, mExpiryDate, mAuthType, mTransactionDate,
            mResponseMessage, mPaymentInfo, mResponseStatus, mPayeeId, mTotalAmount, mBilledAmount,
            mLastInvoiceDate, mContactNumber, mLast4Digits, mUnbilledAmount, mMessage, mSubscriberID;
    /**
     * The raw reply body of this inquiry's request.
     */
    public String mResponseData;

    public BillInquiry(Context context, String pan, String expiryDate, String ipin, String payeeId,
                       String paymentInfo, String uuid) {
        try {
            // The body is decoded as UTF-8. Exceptions are ignored, so parsing proceeds with null
            // and every field stays null.
            mResponseData = EntityUtils.toString(WebServices.doBillInquiry(context, pan,
                    expiryDate, ipin, payeeId, paymentInfo, uuid).getEntity(), "UTF-8")
                    .trim();

        } catch (Exception ignore) {

        }
        billInquiryResponseFetching(mResponseData);
    }

    private void billInquiryResponseFetching(String responseData) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(responseData);
            // These top-level keys are required. The first missing one throws, and billInfo is
            // then never read.
            mPan = jsonObject.getString("PAN");
            mResponsecode = jsonObject.getString("responseCode");
            mUuid = jsonObject.getString("UUID");
            mApplicationID = jsonObject.getString("applicationId");
            mExpiryDate = jsonObject.getString("expDate");
            mAuthType = jsonObject.getString("authenticationType");
            mTransactionDate = jsonObject.getString("tranDateTime");
            mResponseMessage = jsonObject.getString("responseMessage");
            mPaymentInfo = jsonObject.getString("paymentInfo");
            mResponseStatus = jsonObject.getString("responseStatus");
            mPayeeId = jsonObject.getString("payeeId");
            JSONObject billInfo = jsonObject.getJSONObject("billInfo");

            // keys() is called again for each check because the iterator is consumed by the scan;
            // one shared iterator would miss earlier keys.
            if (checkPresenceOfkey(billInfo.keys(), "totalAmount"))
                mTotalAmount = billInfo.getString("totalAmount");
            if (checkPresenceOfkey(billInfo.keys(), "billedAmount"))
                mBilledAmount = billInfo.getString("billedAmount");
            if (checkPresenceOfkey(billInfo.keys(), "lastInvoiceDate"))
                mLastInvoiceDate = billInfo.getString("lastInvoiceDate");
            if (checkPresenceOfkey(billInfo.keys(), "contractNumber"))
                mContactNumber = billInfo.getString("contractNumber");
            if (checkPresenceOfkey(billInfo.keys(), "last4Digits"))
                mLast4Digits = billInfo.getString("last4Digits");
            // The default is "-" so the field is never null when billInfo lacks "unbilledAmount".
            mUnbilledAmount = "-";
            if (checkPresenceOfkey(billInfo.keys(), "unbilledAmount"))
                mUnbilledAmount = billInfo.getString("unbilledAmount");
            // Checks run in order, so later keys win. "total" overrides "totalAmount".
            if (checkPresenceOfkey(billInfo.keys(), "total"))
                mTotalAmount = billInfo.getString("total");
            // For the billed amount, "billAmount" beats "BillAmount", which beats "billedAmount".
            // If a reply holds both "billedAmount"=10 and "billAmount"=12, the result is "12".
            if (checkPresenceOfkey(billInfo.keys(), "BillAmount"))
                mBilledAmount = billInfo.getString("BillAmount");
            if (checkPresenceOfkey(billInfo.keys(), "billAmount"))
                mBilledAmount = billInfo.getString("billAmount");
            if (checkPresenceOfkey(billInfo.keys(), "SubscriberID"))
                mSubscriberID = billInfo.getString("SubscriberID");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan of the key iterator with a case-sensitive match. It stops at the first hit and
     * returns false for an empty iterator.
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
     * The write order must mirror BillInquiry(Parcel) field for field. Null strings are written
     * and read back as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPan);
        dest.writeString(mResponsecode);
        dest.writeString(mUuid);
        dest.writeString(mApplicationID);
        dest.writeString(mExpiryDate);
        dest.writeString(mAuthType);
        dest.writeString(mTransactionDate);
        dest.writeString(mResponseMessage);
        dest.writeString(mPaymentInfo);
        dest.writeString(mResponseStatus);
        dest.writeString(mPayeeId);
        dest.writeString(mTotalAmount);
        dest.writeString(mBilledAmount);
        dest.writeString(mLastInvoiceDate);
        dest.writeString(mContactNumber);
        dest.writeString(mLast4Digits);
        dest.writeString(mUnbilledAmount);
        dest.writeString(mSubscriberID);
    }

    public static final Creator<BillInquiry> CREATOR = new Creator<BillInquiry>() {
        public BillInquiry createFromParcel(Parcel in) {
            return new BillInquiry(in);
        }

        public BillInquiry[] newArray(int size) {
            return new BillInquiry[size];
        }
    };

    /**
     * Reads in writeToParcel order; any change there must be repeated here.
     */
    private BillInquiry(Parcel in) {
        mPan = in.readString();
        mResponsecode = in.readString();
        mUuid = in.readString();
        mApplicationID = in.readString();
        mExpiryDate = in.readString();
        mAuthType = in.readString();
        mTransactionDate = in.readString();
        mResponseMessage = in.readString();
        mPaymentInfo = in.readString();
        mResponseStatus = in.readString();
        mPayeeId = in.readString();
        mTotalAmount = in.readString();
        mBilledAmount = in.readString();
        mLastInvoiceDate = in.readString();
        mContactNumber = in.readString();
        mLast4Digits = in.readString();
        mUnbilledAmount = in.readString();
        mSubscriberID = in.readString();

    }

}
