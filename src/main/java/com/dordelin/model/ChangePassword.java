package com.dordelin.model;

import android.content.Context;

import com.dordelin.netconnect.WebServices;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Each call to changePassword returns a new ChangePassword carrying the HTTP status code and the
 * server's message.
 */
public class ChangePassword
{
	private ChangePassword mResult;

	public String mResponseMsg;
	public int mStatusCode;

	private String mResponseData;

	public ChangePassword()
	{

	}
	
	//post data for change password
	public ChangePassword changePassword(Context context, String oldPassword, String newPassword, String confirmPassword)
	{
		HttpResponse response = null;
		try
		{
			response = WebServices.changePassword(context, oldPassword, newPassword, confirmPassword);
			mResponseData = EntityUtils.toString(response.getEntity()).trim();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Called even when the request threw, in which case response is null.
		return passwordChangeResponse(mResponseData, response);
	}

	//parse response data
	public ChangePassword passwordChangeResponse(String responseData, HttpResponse response)
	{
		    mResult = new ChangePassword();
			try
			{
				// Taken from the HTTP status line, not the JSON body, and set before parsing so a
				// 4xx or 5xx code survives a non-JSON body. A null response (a failed request)
				// throws here and leaves status 0 with a null message.
				mResult.mStatusCode = response.getStatusLine().getStatusCode();
				JSONObject  jsonObject = new JSONObject(responseData);
				mResult.mResponseMsg = jsonObject.getString("message");
			}
			catch (Exception e)
			{
			    e.printStackTrace();
			}
		return mResult;
		
	}
}
