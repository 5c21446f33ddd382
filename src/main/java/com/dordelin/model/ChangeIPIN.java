package com.dordelin.model;

import android.content.Context;

import com.dordelin.netconnect.WebServices;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Each call to changePIN returns a fresh ChangeIPIN holding only the parsed status code and
 * message; the instance it is called on keeps just the raw response text.
 */
public class ChangeIPIN
{
	private ChangeIPIN mResult;
	
	public String mResponseMsg;
	public String mStatusCode;

	private String mResponseData;

	public ChangeIPIN()
	{

	}
	
	//Change IPIN
	public ChangeIPIN changePIN(Context context, String pan, String expiryDate, String oldPin, String newPin,String uuid)
	{
		HttpResponse response = null;
		try
		{
			response = WebServices.changeIPIN(context, pan, expiryDate, oldPin, newPin, uuid);
			// Fails if the web service call or the body read throws; the exception is caught below
			// and mResponseData stays null.
			mResponseData= EntityUtils.toString(response.getEntity()).trim();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Runs even after a failed request, so the result may carry null status fields rather than
		// an exception.
		return ipinChangeResponse(mResponseData, response);
	}

    //Parse response
	public ChangeIPIN ipinChangeResponse(String responseData,HttpResponse response)
	{
		    mResult = new ChangeIPIN();
			try
			{
				JSONObject  jsonObject = new JSONObject(responseData);
				// Both fields are read as strings from the JSON body; the HTTP status line is not
				// consulted here, unlike ChangePassword.
				mResult.mStatusCode = jsonObject.getString("responseCode");
				mResult.mResponseMsg = jsonObject.getString("responseMessage");
			}
			catch (Exception e)
			{
			    e.printStackTrace();
			}
		// If the body is null or lacks either key, the exception is swallowed and the returned
		// object has one or both fields null.
		return mResult;
		
	}
}
