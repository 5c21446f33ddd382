package com.dordelin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dordelin.netconnect.WebServices;

import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a Sahlh Pay request or result. The parcel covers most fields, but mUserName, mMerchantName
 * and mToAccountType are never written and come back null after a round trip.
 */
public class SahlhPay implements Parcelable {
	public String mResponseCode, mTransCurrency, mApplicationId,
			mResponseMessage, mToCard, mAccountCurrency, mFromAccountType,
			mIssuerTranFee, mUuid, mExpiryDate, mTransactionDate, mBalance,
			mLeger, mUserPan, mAcqTranFee, mToAccount, mFromAccount,
			mTranAmount, mIPIN;
	public String mUserName;
	public String mMerchantCode, mReferenceCode, mPAN, mToAccountType, mMerchantName;
	/**
	 * Static, so it is shared by every instance rather than carried with one transfer; it is not
	 * part of the parcel.
	 */
	public static String mResponseData;

	public static final Parcelable.Creator<SahlhPay> CREATOR = new Parcelable.Creator<SahlhPay>() {
		public SahlhPay createFromParcel(Parcel in) {
			return new SahlhPay(in);
		}

		public SahlhPay[] newArray(int size) {
			return new SahlhPay[size];
		}
	};

	public SahlhPay() {
	}

	/**
	 * Runs on the calling thread: looks the merchant's card and name up by mMerchantCode, pays
	 * that card through doSahlhPay and parses the reply. A failed lookup keeps its "message" as
	 * mResponseMessage and sends nothing, leaving mResponseCode null.
	 */
	public void doSahlhPay(Context context, String uuid, String ipin) {
		try {
			JSONObject merchant = new JSONObject(EntityUtils.toString(WebServices.getMerchantCardDetails(context, mMerchantCode).getEntity(), "UTF-8"));
			mResponseMessage = merchant.optString("message", null);
			mToCard = merchant.getString("pan");
			mMerchantName = merchant.getString("name");
			mResponseData = EntityUtils.toString(WebServices.doSahlhPay(context, uuid, mTranAmount, mToCard, mPAN, mExpiryDate,
					ipin, mFromAccountType, mFromAccountType).getEntity(), "UTF-8").trim();
			cardTransferResponseFetching(mResponseData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the fields from the transfer response JSON. getString throws on the first missing key,
	 * leaving the fields after it unchanged. mBalance, mLeger, mIPIN, mMerchantCode and
	 * mReferenceCode are never set here.
	 */
	private void cardTransferResponseFetching(String mResponseData) {
		try {
			JSONObject jsonobject = new JSONObject(mResponseData);

			mResponseCode = jsonobject.getString("responseCode");

			mTransCurrency = jsonobject.getString("tranCurrency");

			mApplicationId = jsonobject.getString("applicationId");

			mResponseMessage = jsonobject.getString("responseMessage");

			mToCard = jsonobject.getString("toCard");

			mAccountCurrency = jsonobject.getString("accountCurrency");

			mFromAccountType = jsonobject.getString("fromAccountType");
			mIssuerTranFee = jsonobject.getString("issuerTranFee");

			// The key names are case-sensitive: "UUID" and "PAN" are upper case while the others
			// are camel case.
			mUuid = jsonobject.getString("UUID");

			mExpiryDate = jsonobject.getString("expDate");

			mTransactionDate = jsonobject.getString("tranDateTime");

			mUserPan = jsonobject.getString("PAN");

			mAcqTranFee = jsonobject.getString("acqTranFee");

			mToAccount = jsonobject.getString("toAccount");

			mFromAccount = jsonobject.getString("fromAccount");

			mTranAmount = jsonobject.getString("tranAmount");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order defines the parcel layout, and the private constructor reads the same 22
	 * strings in the same order. Adding, removing or reordering a field in one place without the
	 * other shifts every later value.
	 */
	@Override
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

		dest.writeString(mIPIN);
		dest.writeString(mMerchantCode);
		dest.writeString(mReferenceCode);
		dest.writeString(mPAN);

	}

	/**
	 * Mirrors writeToParcel field for field.
	 */
	private SahlhPay(Parcel in) {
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

		mIPIN = in.readString();
		mMerchantCode = in.readString();
		mReferenceCode = in.readString();
		mPAN = in.readString();
	}

	public String getmApplicationId() {
		return mApplicationId;
	}

	public void setmApplicationId(String mApplicationId) {
		this.mApplicationId = mApplicationId;
	}

	public String getmTransactionDate() {
		return mTransactionDate;
	}

	public void setmTransactionDate(String mTransactionDate) {
		this.mTransactionDate = mTransactionDate;
	}

	public String getmUuid() {
		return mUuid;
	}

	public void setmUuid(String mUuid) {
		this.mUuid = mUuid;
	}



	public String getmResponseCode() {
		return mResponseCode;
	}

	public void setmResponseCode(String mResponseCode) {
		this.mResponseCode = mResponseCode;
	}

	public String getmResponseMessage() {
		return mResponseMessage;
	}

	public void setmResponseMessage(String mResponseMessage) {
		this.mResponseMessage = mResponseMessage;
	}

	public String getmUserName() {
		return mUserName;
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getmUserPan() {
		return mUserPan;
	}

	public void setmUserPan(String mUserPan) {
		this.mUserPan = mUserPan;
	}

	public String getmTransCurrency() {
		return mTransCurrency;
	}

	public void setmTransCurrency(String mTransCurrency) {
		this.mTransCurrency = mTransCurrency;
	}

	public String getmPAN() {
		return mPAN;
	}

	public void setmPAN(String mPAN) {
		this.mPAN = mPAN;
	}

	public String getmExpiryDate() {
		return mExpiryDate;
	}

	public void setmExpiryDate(String mExpiryDate) {
		this.mExpiryDate = mExpiryDate;
	}

	public String getmFromAccountType() {
		return mFromAccountType;
	}

	public void setmFromAccountType(String mFromAccountType) {
		this.mFromAccountType = mFromAccountType;
	}

	public String getmToAccountType() {
		return mToAccountType;
	}

	public void setmToAccountType(String mToAccountType) {
		this.mToAccountType = mToAccountType;
	}

	public String getmBalance() {
		return mBalance;
	}

	public void setmBalance(String mBalance) {
		this.mBalance = mBalance;
	}

	public String getmAcqTranFee() {
		return mAcqTranFee;
	}

	public void setmAcqTranFee(String mAcqTranFee) {
		this.mAcqTranFee = mAcqTranFee;
	}

	public String getmIPIN() {
		return mIPIN;
	}

	public void setmIPIN(String mIPIN) {
		this.mIPIN = mIPIN;
	}

	public String getmMerchantCode() {
		return mMerchantCode;
	}

	public void setmMerchantCode(String mMerchantCode) {
		this.mMerchantCode = mMerchantCode;
	}

	public String getmReferenceCode() {
		return mReferenceCode;
	}

	public void setmReferenceCode(String mReferenceCode) {
		this.mReferenceCode = mReferenceCode;
	}

	public String getmIssuerTranFee() {
		return mIssuerTranFee;
	}

	public void setmIssuerTranFee(String mIssuerTranFee) {
		this.mIssuerTranFee = mIssuerTranFee;
	}

	public String getmTranAmount() {
		return mTranAmount;
	}

	public void setmTranAmount(String mTranAmount) {
		this.mTranAmount = mTranAmount;
	}

	public String getmToCard() {
		return mToCard;
	}

	public void setmToCard(String mToCard) {
		this.mToCard = mToCard;
	}

	public String getmToAccount() {
		return mToAccount;
	}

	public void setmToAccount(String mToAccount) {
		this.mToAccount = mToAccount;
	}

	public String getmFromAccount() {
		return mFromAccount;
	}

	public void setmFromAccount(String mFromAccount) {
		this.mFromAccount = mFromAccount;
	}

	public String getmAccountCurrency() {
		return mAccountCurrency;
	}

	public void setmAccountCurrency(String mAccountCurrency) {
		this.mAccountCurrency = mAccountCurrency;
	}

	public String getmLeger() {
		return mLeger;
	}

	public void setmLeger(String mLeger) {
		this.mLeger = mLeger;
	}

	public static String getmResponseData() {
		return mResponseData;
	}

	public static void setmResponseData(String mResponseData) {
		SahlhPay.mResponseData = mResponseData;
	}

}
