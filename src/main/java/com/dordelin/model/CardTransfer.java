package com.dordelin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dordelin.netconnect.WebServices;

import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card-to-card or account transfer result. The constructor sends the request on the calling thread
 * and parses the reply.
 */
public class CardTransfer implements Parcelable {

    public String mPAN, mResponseCode, mResponseMessage, mTransactionDate, mAcqTranFee, mLeger,
            mIssuerTranFee, mBalance, mUserPan, mUserName, mUuid, mExpiryDate,
            mFromAccountType, mToAccountType, mToCard, mToAccount, mFromAccount, mTransCurrency,
            mAccountCurrency, mApplicationId, mTranAmount,mReference_number;

    /**
     * The raw reply body of this transfer's request.
     */
    public String mResponseData;

    public CardTransfer(Context mContext, String pan, String expiryDate, String amount, String toCard, String ipin, String toAccountType, String fromAccountType, String uuid, String type) {

        try {
            // On any exception the stack trace is printed and parsing gets null and throws, so the
            // caller is left without a transfer.
            mResponseData = EntityUtils.toString(WebServices.doCardTransfer(mContext, pan, expiryDate, amount, toCard, ipin, toAccountType, fromAccountType, uuid, type).getEntity(), "UTF-8")
                    .trim();

        } catch (Exception e) {
            e.printStackTrace();
        }
        cardTransferResponseFetching(mResponseData);
    }

    private void cardTransferResponseFetching(String responseData) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(responseData);

            // All keys are required. getString throws at the first missing one, leaving that field
            // and every later field with its previous value.
            mResponseCode = jsonObject.getString("responseCode");
            mTransCurrency = jsonObject.getString("tranCurrency");
            mApplicationId = jsonObject.getString("applicationId");
            mResponseMessage = jsonObject.getString("responseMessage");
            mToCard = jsonObject.getString("toCard");
            mAccountCurrency = jsonObject.getString("accountCurrency");
            mFromAccountType = jsonObject.getString("fromAccountType");
            mIssuerTranFee = jsonObject.getString("issuerTranFee");
            mUuid = jsonObject.getString("UUID");
            mExpiryDate = jsonObject.getString("expDate");
            mTransactionDate = jsonObject.getString("tranDateTime");
            mUserPan = jsonObject.getString("PAN");
            mAcqTranFee = jsonObject.getString("acqTranFee");
            mToAccount = jsonObject.getString("toAccount");
            mFromAccount = jsonObject.getString("fromAccount");
            mTranAmount = jsonObject.getString("tranAmount");
            // "reference_number" is read last, so any earlier missing key prevents it from being
            // set.
            mReference_number = jsonObject.getString("reference_number");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int describeContents() {
        return 0;
    }


    /**
     * Field order must equal CardTransfer(Parcel). mPAN, mUserName and mToAccountType are not
     * parcelled, so their getters return null after a round trip.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mResponseCode);
        dest.writeString(mTransCurrency);
        dest.writeString(mApplicationId);
        dest.writeString(mResponseMessage);
        dest.writeString(mToCard);
        dest.writeString(mAccountCurrency);
        dest.writeString(mFromAccountType);
        dest.writeString(mIssuerTranFee);
        dest.writeString(mUuid);
        dest.writeString(mExpiryDate);
        dest.writeString(mTransactionDate);
        dest.writeString(mBalance);
        dest.writeString(mLeger);
        dest.writeString(mUserPan);
        dest.writeString(mAcqTranFee);
        dest.writeString(mToAccount);
        dest.writeString(mFromAccount);
        dest.writeString(mTranAmount);
        dest.writeString(mReference_number);


    }

    public static final Parcelable.Creator<CardTransfer> CREATOR = new Parcelable.Creator<CardTransfer>() {
        public CardTransfer createFromParcel(Parcel in) {
            return new CardTransfer(in);
        }

        public CardTransfer[] newArray(int size) {
            return new CardTransfer[size];
        }
    };

    /**
     * Reads in writeToParcel order. mBalance and mLeger round-trip here but are never filled by
     * the parser.
     */
    private CardTransfer(Parcel in) {
        mResponseCode = in.readString();
        mTransCurrency = in.readString();
        mApplicationId = in.readString();
        mResponseMessage = in.readString();
        mToCard = in.readString();
        mAccountCurrency = in.readString();
        mFromAccountType = in.readString();
        mIssuerTranFee = in.readString();
        mUuid = in.readString();
        mExpiryDate = in.readString();
        mTransactionDate = in.readString();
        mBalance = in.readString();
        mLeger = in.readString();
        mUserPan = in.readString();
        mAcqTranFee = in.readString();
        mToAccount = in.readString();
        mFromAccount = in.readString();
        mTranAmount = in.readString();
        mReference_number=in.readString();

    }

    public String getmTransactionDate() {
        return mTransactionDate;
    }

    public String getmUserName() {
        return mUserName;
    }
    public String getmUserPan() {
        return mUserPan;
    }

    public String getmTransCurrency() {
        return mTransCurrency;
    }

    public String getmPAN() {
        return mPAN;
    }

    public String getmExpiryDate() {
        return mExpiryDate;
    }

    public String getmFromAccountType() {
        return mFromAccountType;
    }

    public String getmToAccountType() {
        return mToAccountType;
    }

    public String getmBalance() {
        return mBalance;
    }

    public String getmAcqTranFee() {
        return mAcqTranFee;
    }

    public String getmIssuerTranFee() {
        return mIssuerTranFee;
    }

    public String getmTranAmount() {
        return mTranAmount;
    }

    public String getmToCard() {
        return mToCard;
    }

    public String getmToAccount() {
        return mToAccount;
    }

    public String getmFromAccount() {
        return mFromAccount;
    }

    public String getmAccountCurrency() {
        return mAccountCurrency;
    }

    public String getmLeger() {
        return mLeger;
    }
}
