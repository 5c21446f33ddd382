package com.dordelin.model;

import android.content.Context;
import android.util.Log;

import com.dordelin.cma.R;
import com.dordelin.netconnect.WebServices;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one row of a mini statement and also fetches and parses the list of rows; a failure comes
 * back as a one-entry list whose mStatusCode is a local code (995 to 999) rather than a server
 * one.
 */
public class MiniStatement {

	public String mResponse, mStatusCode, mResponseMessage, mTransactionDate,
			mTransactionStatus, mWebserviceValue, mRequestType, mWebservice,
			mResponseData;
	public String mSenderName = "", mReceiverName = "";

	private ArrayList<MiniStatement> mMinistatementList = new ArrayList<MiniStatement>();
	private Context context;

	public MiniStatement() {
	}

	/**
	 * If the request or body read throws, mResponseData keeps its previous value, which is null on
	 * a fresh instance, so the caller gets the 997 entry.
	 */
	public ArrayList<MiniStatement> getMinistatement(Context _context, String type,
			String startDate, String endDate, int page, String statementType) {
		try {

			context = _context;

			HttpResponse response = WebServices.getMiniStatement(_context,
					type, startDate, endDate, page, statementType);

			mResponseData = EntityUtils.toString(response.getEntity()).trim();
			Log.d("json:", "" + mResponseData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after an exception, so a failure always yields a list rather than an
		// exception.
		return getMiniStatementDetails(mResponseData);
	}

	/**
	 * Checks run in order: null, then any "errors" substring, then any "message" substring, and
	 * only then an array parse. A reply that is an array (the rows) skips the two word checks, so a
	 * row whose text holds either word is still a row.
	 */
	private ArrayList<MiniStatement> getMiniStatementDetails(String result) {
		try {

			if (result == null) {
				MiniStatement statement = new MiniStatement();
				statement.mStatusCode = "997";
				statement.mResponseMessage = "Error occured. May be of network problem";
				mMinistatementList.add(statement);
			} else if (!result.startsWith("[") && result.contains("errors")) {
				MiniStatement statement = new MiniStatement();
				statement.mStatusCode = "998";
				statement.mResponseMessage = "Authentication problem";
				mMinistatementList.add(statement);
			} else if (!result.startsWith("[") && result.contains("message")) {
				JSONObject jsonObject = new JSONObject(result);
				MiniStatement statement = new MiniStatement();
				statement.mStatusCode = "995";
				statement.mResponseMessage = jsonObject.getString("message");
				mMinistatementList.add(statement);
			} else {
				JSONArray jsonArray = new JSONArray(result);
				if(jsonArray.equals(null)){
					return mMinistatementList;
				}
				// Only the array path starts a new list; the error paths append to the field, so
				// repeated calls on one instance build on earlier entries.
				mMinistatementList = new ArrayList<MiniStatement>();

				int len = jsonArray.length();
				// An empty array becomes one 999 entry carrying the no_items_found text, so
				// callers never receive an empty list from this path.
				if (len <= 0) {

					MiniStatement statement = new MiniStatement();
					statement.mStatusCode = "999";
					statement.mResponseMessage = context.getResources()
							.getString(R.string.no_items_found);
					mMinistatementList.add(statement);
				} else {
					for (int i = 0; i < len; i++) {

						MiniStatement mMinistatement = new MiniStatement();
						mMinistatement.mStatusCode = jsonArray.getJSONObject(i)
								.getString("responseCode");
						mMinistatement.mResponseMessage = jsonArray
								.getJSONObject(i).getString("responseMessage");
						mMinistatement.mTransactionDate = jsonArray
								.getJSONObject(i).getString("tranDateTime");
						mMinistatement.mTransactionStatus = jsonArray
								.getJSONObject(i).getString("responseStatus");
						mMinistatement.mWebserviceValue = getWebServiceName(jsonArray
								.getJSONObject(i).getString("webservice"));
						mMinistatement.mWebservice = jsonArray.getJSONObject(i)
								.getString("webservice");
						// requestType, senderName and recieverName are optional: a missing key
						// leaves mRequestType null and the names at their empty-string default.
						try {
							mMinistatement.mRequestType = jsonArray.getJSONObject(i)
									.getString("requestType");
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
						mMinistatement.mResponse =  jsonArray.getJSONObject(i).toString();
						try {
							mMinistatement.mSenderName =  jsonArray.getJSONObject(i).getString("senderName");
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
						try {
							// The key is spelled "recieverName" as the server sends it; correcting
							// the spelling would stop names from being read.
							mMinistatement.mReceiverName =  jsonArray.getJSONObject(i).getString("recieverName");
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
						mMinistatementList.add(mMinistatement);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("mMinistatementList:", "" + mMinistatementList.size());
		return mMinistatementList;
	}

	/**
	 * Maps a webservice value to its label by index, so the two arrays must keep the same order
	 * and length. An unmatched value yields "", except "Sahlh Pay", which maps to itself.
	 */
	private String getWebServiceName(String webservice) {
		String values[] = context.getResources().getStringArray(
				R.array.history_type_values_arrays);
		String labels[] = context.getResources().getStringArray(
				R.array.history_type_labels_arrays);
		String retValue = "";
		for (int i = 0; i <= values.length - 1; i++) {
			if (webservice.equals(values[i])) {
				retValue = labels[i];
			} else if (webservice.equals("Sahlh Pay")) {
				retValue = "Sahlh Pay";
			}
		}
		return retValue;
	}

}
