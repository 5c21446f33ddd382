package com.dordelin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dordelin.netconnect.WebServices;

import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor performs the network request and parses the reply directly into this object's
 * fields.
 */
public class GenerateVoucher implements Parcelable{
	/**
	 * The raw response of this voucher's request. After a failed request it stays null, parsing
	 * throws and the caller is left without a voucher.
	 */
	public String mResponseData;
	
	
	public String  mResponseCode,mPanNumber,mVoucherNumber,mResponseMessage,mVoucherCode, mBalance, 
					mIssuerTransfee, mTransactionDate, mTransactionAmount, mAcqnTransfee;
	
	public String  mTransactionFee;
	public String  mAdditionalAmount;
	public String  mPhoneNumber;
	public String  mAdditionalData;
	
	public GenerateVoucher(Context context, String pan, String expiryDate, String amount, String ipin, String cardType, String uuid, String voucherNumber)
	{    //Send Request to server
		try {
			HttpResponse response=WebServices.generateVoucher(context, pan, expiryDate, amount, ipin, cardType, uuid, voucherNumber);
			// Decoded as UTF-8 regardless of any charset the response declares. Exceptions here
			// are swallowed without logging.
			mResponseData= EntityUtils.toString(response.getEntity(),HTTP.UTF_8).trim();//Parsing data in String data type
		} catch (Exception e) {
		}
		voucherResponseFetching(mResponseData);
	}
	
	
			
	//Fetching data from String data type
			private void voucherResponseFetching(String mResponseData)
			{
				try
				{
					JSONObject  jsonObject = new JSONObject(mResponseData);
					// The keys are read in order, and the first missing key stops parsing, leaving
					// all later fields null.
					mResponseCode=jsonObject.getString("responseCode");
					mPanNumber=jsonObject.getString("PAN");
					mVoucherNumber = jsonObject.getString("voucherNumber");
					mResponseMessage = jsonObject.getString("responseMessage");
					mVoucherCode=jsonObject.getString("voucherCode");
					mIssuerTransfee=jsonObject.getString("issuerTranFee");
					mTransactionDate = jsonObject.getString("tranDateTime");
					mTransactionAmount = jsonObject.getString("tranAmount");
					mAcqnTransfee=jsonObject.getString("acqTranFee");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			
		
			
	public int describeContents()
	{
		return 0;
	}
	
	/**
	 * mBalance is written although the response parsing never sets it. mTransactionFee,
	 * mAdditionalAmount, mPhoneNumber and mAdditionalData are not parcelled at all.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(mResponseCode);
		dest.writeString(mPanNumber);
		dest.writeString(mVoucherNumber);
		dest.writeString(mResponseMessage);
		dest.writeString(mVoucherCode);
		dest.writeString(mBalance);
		dest.writeString(mIssuerTransfee);
		dest.writeString(mTransactionDate);
		dest.writeString(mTransactionAmount);
		dest.writeString(mAcqnTransfee);
	}
			
	/**
	 * The read order must mirror writeToParcel's ten strings one for one.
	 */
	private GenerateVoucher(Parcel txnDetails)
	{
		mResponseCode=txnDetails.readString();
		mPanNumber=txnDetails.readString();
		mVoucherNumber=txnDetails.readString();
		mResponseMessage=txnDetails.readString();
		mVoucherCode=txnDetails.readString();
		mBalance=txnDetails.readString();
		mIssuerTransfee=txnDetails.readString();
		mTransactionDate=txnDetails.readString();
		mTransactionAmount=txnDetails.readString();
		mAcqnTransfee=txnDetails.readString();
		
	}
		
	public static final Parcelable.Creator<GenerateVoucher> CREATOR = new Parcelable.Creator<GenerateVoucher>()
	{
		public GenerateVoucher createFromParcel(Parcel parcel)
		{
			return new GenerateVoucher(parcel);
		}

		public GenerateVoucher[] newArray(int size)
		{
			return new GenerateVoucher[size];
		}

	};
	
}
