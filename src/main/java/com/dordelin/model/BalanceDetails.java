package com.dordelin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dordelin.netconnect.WebServices;

import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the result of one balance inquiry. The constructor runs the request on the calling thread
 * and parses the reply. An instance can also be rebuilt from a Parcel.
 */
public class BalanceDetails implements Parcelable {

    public int mResponseCode;
    public String mApplicationID, mTransactionDate, mUUID, mResponseMessage, mResponseStatus, mLeger,
            mPan, mBalance, mAcqTranFee, mIssuerTranFee, mAuthenticationType;

    /**
     * The raw reply body of this instance's request; it stays null when the request fails.
     */
    public String mResponseData;


    public BalanceDetails() {

    }

    public BalanceDetails(Context context, String pan, String expiryDate, String ipin, String uuid) {
        try {
            // Any failure during the request or while reading the body is swallowed. The parse
            // below then runs on a null mResponseData and throws, so the caller is left without a
            // balance.
            mResponseData = EntityUtils.toString(WebServices.getBalanceInquiry(context, ipin, pan, expiryDate, uuid).getEntity())
                    .trim();
        } catch (Exception e) {
        }
        balanceResponseFetching(mResponseData);
    }

    public void balanceResponseFetching(String responseData) {
        JSONObject jsonObject;
        try {
            // Each getString throws on a missing key, so parsing stops at the first absent field.
            // Fields after that point stay unset.
            jsonObject = new JSONObject(responseData);
            mTransactionDate = jsonObject.getString("tranDateTime");
            mUUID = jsonObject.getString("UUID");
            mResponseCode = Integer.parseInt(jsonObject.getString("responseCode"));
            mResponseMessage = jsonObject.getString("responseMessage");
            mResponseStatus = jsonObject.getString("responseStatus");
            mPan = jsonObject.getString("PAN");
            // "available" and "leger" sit in a nested "balance" object rather than at the top
            // level.
            JSONObject balObj = jsonObject.getJSONObject("balance");
            mBalance = balObj.getString("available");
            mLeger = balObj.getString("leger");
            mAcqTranFee = jsonObject.getString("acqTranFee");
            mIssuerTranFee = jsonObject.getString("issuerTranFee");
            mAuthenticationType = jsonObject.getString("authenticationType");
        } catch (JSONException ignore) {
            // 606 marks a response that could not be parsed
            mResponseCode = 606;
            ignore.printStackTrace();
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the read order in BalanceDetails(Parcel) exactly, because Parcel
     * strings are positional.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mApplicationID);
        dest.writeString(mTransactionDate);
        dest.writeString(mUUID);
        dest.writeString(mResponseMessage);
        dest.writeString(mResponseStatus);
        dest.writeString(mLeger);
        dest.writeString(mPan);
        dest.writeString(mBalance);
        dest.writeString(mAcqTranFee);
        dest.writeString(mIssuerTranFee);
        dest.writeInt(mResponseCode);
        dest.writeString(mAuthenticationType);
    }

    public static final Creator<BalanceDetails> CREATOR = new Creator<BalanceDetails>() {
        public BalanceDetails createFromParcel(Parcel in) {
            return new BalanceDetails(in);
        }

        public BalanceDetails[] newArray(int size) {
            return new BalanceDetails[size];
        }
    };

    /**
     * Reads in the same order as writeToParcel; reordering either side shifts every later field.
     */
    private BalanceDetails(Parcel in) {
        mApplicationID = in.readString();
        mTransactionDate = in.readString();
        mUUID = in.readString();
        mResponseMessage = in.readString();
        mResponseStatus = in.readString();
        mLeger = in.readString();
        mPan = in.readString();
        mBalance = in.readString();
        mAcqTranFee = in.readString();
        mIssuerTranFee = in.readString();
        mResponseCode = in.readInt();
        mAuthenticationType = in.readString();
    }

}
