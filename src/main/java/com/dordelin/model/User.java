package com.dordelin.model;

import android.content.Context;
import android.util.Log;

import com.dordelin.netconnect.WebServices;

import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
	
	/**
	 * Every response method replaces this with a fresh User and returns that one, so callers read
	 * results from the returned object, not from the instance they called.
	 */
	private User mUser;
	private String mResponseData;

	public int mStatusCode;
	public String mResponseMsg;
	public String mProfilePic;
	public String mUserName;
	public String mEmail;
	public String mAuthToken;
	public String mFirstName;
	public String mLastName;
	public String mDob;
	public String mPan;
	public String mMiddleName;
	public String mAddress;
	public String mMobileNumber;
	public String mExpiryDate;
	public String mUserID;
	
	public PanDetails[] mPanDetails;
	
	public User doSignUp(Context con, String profilePic, String userName, String email,
	String password, String confirmationPassword, String firstName, String middleName, String lastName, 
	String pan, String dob, String address, String mobileNumber) {			
		
		HttpResponse httpresponse = null;
		try {
			httpresponse = WebServices.doUserRegister(con, userName, email,
			password,  confirmationPassword, firstName,
			 lastName,  dob,  address,  pan, "",  mobileNumber, "");
			
			mResponseData = EntityUtils.toString(httpresponse.getEntity()).trim();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return signUpResponse(mResponseData,httpresponse);
	}
	
	public User signUpResponse(String response, HttpResponse httpRes){
		mUser = new User();
		try {
			// The status code is taken before the body is parsed, so it is still set when the body
			// is not valid JSON.
			mUser.mStatusCode = httpRes.getStatusLine().getStatusCode();
			
			JSONObject jO = new JSONObject(response);
			
			// Only "message" is read, which is why the forgot-password, logout and update calls
			// reuse this parser.
			mUser.mResponseMsg = jO.getString("message");

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mUser;
	}
	
	/**
	 * User Login Service
	 */
	public User doUserLogin(Context context, String login, String password) {

		HttpResponse httpResponse = null;
		try {
			//Calling login through web services.
			httpResponse = WebServices.doUserLogin(context, login, password);
			
			mResponseData = EntityUtils.toString(httpResponse.getEntity()).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return signInResponse(mResponseData,httpResponse);
	}
	
	/**
	 * User login response parsing
	 */
	public User signInResponse(String response, HttpResponse httpRes){
		mUser = new User();
		try {
			Log.d("Login_Response: ",""+httpRes.getEntity());
			
			mUser.mStatusCode = httpRes.getStatusLine().getStatusCode();
			
			//Returned Responses having key message and user
			
			//key message then showing original error message 
			JSONObject jsonObject = new JSONObject(response);
			//User object
			jsonParser(jsonObject);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return mUser;
	}

	/**
	 * JSON Parsing
	 * @throws JSONException 
	 */
	private void jsonParser(JSONObject jsonObject) throws JSONException {
		//Error Message checking
		if(checkPresenceOfkey(jsonObject.keys(),"message")){
			mUser.mResponseMsg = jsonObject.getString("message");
		} else {
			// getString throws JSONException for any missing key. Fields assigned before that key
			// keep their values, and the caller gets back a partly filled User.
			mUser.mUserName = jsonObject.getString("username");
			mUser.mEmail = jsonObject.getString("email");
			mUser.mProfilePic = jsonObject.getString("avatar_large_url");
			mUser.mAuthToken = jsonObject.getString("authentication_token");		

			mUser.mFirstName = jsonObject.getString("first_name");
			mUser.mMiddleName = jsonObject.getString("middle_name");
			mUser.mLastName = jsonObject.getString("last_name");
			mUser.mDob = jsonObject.getString("dob");
			mUser.mAddress = jsonObject.getString("address");
			
			mUser.mMobileNumber = jsonObject.getString("mobile_number");
			mUser.mPan = jsonObject.getString("pan");
			mUser.mExpiryDate = jsonObject.getString("pan_expiry_date");

			//parsing array list
			if(checkPresenceOfkey(jsonObject.keys(),"pans")){
				JSONArray arrayJo = jsonObject.getJSONArray("pans");
				
				//creating object dynamically as length is dynamic
				mUser.mPanDetails = new PanDetails[arrayJo.length()];
				
				for (int i = 0; i < arrayJo.length(); i++) {
					PanDetails panDetails = new PanDetails();
					panDetails.mPanId = arrayJo.getJSONObject(i).getInt("id");
					panDetails.mPanName = arrayJo.getJSONObject(i).getString("name");
					
					panDetails.mPanType = arrayJo.getJSONObject(i).getString("type");
					panDetails.mNumber = arrayJo.getJSONObject(i).getString("number");
					panDetails.mPanExpDate = arrayJo.getJSONObject(i).getString("pan_expiry_date");
					
					panDetails.mIsDefault = arrayJo.getJSONObject(i).getBoolean("primary");

					mUser.mPanDetails[i] = panDetails;
				}
			}
		}
	}
	
	/**
	 * This scans the iterator linearly and consumes it. Pass a new iterator for each lookup.
	 */
	private static boolean checkPresenceOfkey(Iterator<?> keys, String key){
		while(keys.hasNext()) {
            String currentKey = (String)keys.next();
            if(currentKey.equals(key)) {
            	return true;
            }
		}
		
		return false;
	}
	
	public User doForgotPassword(Context con, String email) {

		HttpResponse httpresponse = null;
		try {
			httpresponse = WebServices.forgotPassword(con, email);
			mResponseData = EntityUtils.toString(httpresponse.getEntity()).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The reply is read only for its status and "message", the same shape as sign-up.
		return signUpResponse(mResponseData,httpresponse);
	}
	
	public User doLogout(Context con) {

		HttpResponse httpresponse = null;
		
		try {
			httpresponse = WebServices.doUserLogout(con);
			mResponseData = EntityUtils.toString(httpresponse.getEntity()).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return signUpResponse(mResponseData,httpresponse);
	}
	
	public User getUserDetails(Context con){
		HttpResponse httpresponse = null;
		
		try {
			httpresponse = WebServices.userDetails(con);
			mResponseData = EntityUtils.toString(httpresponse.getEntity()).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return parseResponse(mResponseData,httpresponse);
	}
	
	private User parseResponse(String response, HttpResponse httpres) {
		mUser = new User();
			try {
				// The status is set before the body is parsed, so it is recorded even if the body
				// cannot be parsed; a failed request leaves it 0.
				mUser.mStatusCode = httpres.getStatusLine().getStatusCode();

				JSONObject jo = new JSONObject(response);
				// The details reply wraps the profile under "user", unlike the login reply, which
				// is parsed at the top level.
				JSONObject juser = jo.getJSONObject("user");
				//User object
				jsonParser(juser);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		return mUser;
	}
	
	/**
	 * profilePic is raw bytes here, while sign-up takes a String.
	 */
	public User upDateDetails(Context context, byte[] profilePic,String firstName,String lastName,
			String dob,String address,String mobileNumber,String email){
		HttpResponse httpresponse = null;
		
		try {
			httpresponse = WebServices.upDateProfile(context, profilePic, firstName, lastName, dob, address, mobileNumber, email);
			mResponseData = EntityUtils.toString(httpresponse.getEntity()).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return signUpResponse(mResponseData,httpresponse);
	}
	
	public String getUserName() {
		// This returns the first and last names joined by a space, not mUserName. A null part
		// appears as "null", e.g. "Ann null".
		return mFirstName+" "+mLastName;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public String getMobileNumber() {
		return mMobileNumber;
	}

	public String getPan() {
		return mPan;
	}

	public void setPan(String pan) {
		this.mPan = pan;
	}
	
	public void setMobileNumber(String mobileNumber) {
		this.mMobileNumber = mobileNumber;
	}

	public String getUserID() {
		return mUserID;
	}

	public void setUserID(String userID) {
		this.mUserID = userID;
	}

	public String getProfilePic() {
		return mProfilePic;
	}

	public void setProfilePic(String profilePic) {
		this.mProfilePic = profilePic;
	}
}
