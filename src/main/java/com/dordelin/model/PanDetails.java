package com.dordelin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dordelin.netconnect.WebServices;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A card (PAN) record that can be passed between components, plus the add, edit, delete and list
 * calls that produce these records.
 */
public class PanDetails implements Parcelable {
	public String mPanName, mNumber,mPanType,mPanExpDate;
	public Boolean mIsDefault;
	public int mPanId;

	public int mStatusCode;
	private PanDetails panDetails;
	private String mResponseData;
	public String mResponseMsg;
	private ArrayList<PanDetails> mPanDetailsArray = new ArrayList<PanDetails>();

	public static final Parcelable.Creator<PanDetails> CREATOR = new Parcelable.Creator<PanDetails>() {
		public PanDetails createFromParcel(Parcel in) {
			return new PanDetails(in);
		}

		public PanDetails[] newArray(int size) {
			return new PanDetails[size];
		}
	};
	public PanDetails() {

	}

	/**
	 * Fields are read in the same order writeToParcel writes them: id, name, number, expiry, type,
	 * default flag. Both methods must change together.
	 */
	public PanDetails(Parcel in) {
		mPanId = in.readInt();
		mPanName = in.readString();
		mNumber = in.readString();
		mPanExpDate = in.readString();
		mPanType = in.readString();
		mIsDefault = in.readByte() != 0;
	}

	public String getPanName() {
		return mPanName;
	}

	public void setPanName(String mPanName) {
		this.mPanName = mPanName;
	}

	public String getNumber() {
		return mNumber;
	}

	public void setNumber(String mNumber) {
		this.mNumber = mNumber;
	}
	
	public String getPanExpDate() {
		return mPanExpDate;
	}

	public void setPanExpDate(String panExpDate) {
		this.mPanExpDate = panExpDate;
	}

	public String getPanType() {
		return mPanType;
	}

	public void setPanType(String mPanType) {
		this.mPanType = mPanType;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mPanId);
		dest.writeString(mPanName);
		dest.writeString(mNumber);
		dest.writeString(mPanExpDate);
		dest.writeString(mPanType);
		// mIsDefault is a Boolean, so it must be set before the object is written; a null value
		// fails on unboxing here.
		dest.writeByte((byte) (mIsDefault ? 1 : 0));
	}

	public PanDetails addnewPan(Context context, PanDetails panDetails) {
		HttpResponse response = null;
		try {
			response = WebServices.addPanDetails(context, panDetails);
			mResponseData = EntityUtils.toString(response.getEntity()).trim();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// When the request throws, response is null, and parseResponse then returns an object with
		// status 0 and a null message.
		return parseResponse(mResponseData, response);
	}

	public PanDetails editPan(Context context, PanDetails panDetails) {

		HttpResponse response = null;
		try {
			response = WebServices.editPanDetails(context, panDetails);
			mResponseData = EntityUtils.toString(response.getEntity()).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parseResponse(mResponseData, response);
	}

	public PanDetails deletePan(Context context, int id) {
		HttpResponse response = null;
		try {
			response = WebServices.deletePanDetails(context, id);
			mResponseData = EntityUtils.toString(response.getEntity()).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parseResponse(mResponseData, response);
	}

	/**
	 * The status code is set before the JSON is read, so a body that is not JSON still reports the
	 * real HTTP status with a null mResponseMsg.
	 */
	public PanDetails parseResponse(String result, HttpResponse response) {
		panDetails = new PanDetails();
		try {
			panDetails.mStatusCode = response.getStatusLine().getStatusCode();

			JSONObject jsonObject = new JSONObject(result);

			panDetails.mResponseMsg = jsonObject.getString("message");

		} catch (Exception e) {
			e.printStackTrace();

		}
		return panDetails;
	}

	public ArrayList<PanDetails> getPanList(Context context) {
		
		HttpResponse response = null;
		try {
			response = WebServices.getPanListDetails(context);
			mResponseData = EntityUtils.toString(response.getEntity()).trim();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return parseArrayResponse(mResponseData, response);
	}

	/**
	 * On a 200 response the list has one entry per array element. On any other status it holds a
	 * single entry carrying only that status code, 0 when the request failed.
	 */
	private ArrayList<PanDetails> parseArrayResponse(String result, HttpResponse response) {
		try {

			panDetails = new PanDetails();
			panDetails.mStatusCode = response == null ? 0 : response.getStatusLine().getStatusCode();
			
			if(panDetails.mStatusCode == 200){			
				JSONArray jsonArray = new JSONArray(result);
				
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					
					panDetails = new PanDetails();
					panDetails.mStatusCode = response.getStatusLine().getStatusCode();
					panDetails.mPanId = jsonArray.getJSONObject(i).getInt("id");
					panDetails.mPanName = jsonArray.getJSONObject(i).getString("name");
					panDetails.mNumber = jsonArray.getJSONObject(i).getString("number");
					panDetails.mIsDefault = jsonArray.getJSONObject(i).getBoolean("primary");
					panDetails.mPanType = jsonArray.getJSONObject(i).getString("type");
					panDetails.mPanExpDate = jsonArray.getJSONObject(i).getString("pan_expiry_date");
					// The list is an instance field that is never cleared, so calling getPanList
					// twice on one object returns duplicated entries.
					mPanDetailsArray.add(panDetails);
				}
			}else{
				// non-200 responses are returned as a single entry holding the status code
				mPanDetailsArray.add(panDetails);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mPanDetailsArray;
	}
}
