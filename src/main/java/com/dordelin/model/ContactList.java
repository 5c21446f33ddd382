package com.dordelin.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.dordelin.netconnect.WebServices;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance accumulates results: mContactList and mSahlhGoUsers are never cleared, so reusing
 * an instance appends to earlier results.
 */
public class ContactList {

	private ArrayList<User> mContactList = new ArrayList<User>();
	private ArrayList<User> mSahlhGoUsers = new ArrayList<User>();

	HttpResponse responsePOST = null;
	private String mResponseData;

	// get All Contacts from Device
	public ArrayList<User> getAllContactsList(Context context) {
		User contact;
		ContentResolver contentResolver = context.getContentResolver();
		// Sorted by display name, so the returned list keeps that order.
		Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
				null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
		// Only the count check guards the loop; a null cursor would throw, and this outer cursor
		// is never closed.
		if (cursor.getCount() > 0)
			while (cursor
					.moveToNext()) {
				// HAS_PHONE_NUMBER is stored as text and parsed here; contacts with "0" are
				// skipped.
				int hasPhoneNumber = Integer
						.parseInt(cursor.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
				if (hasPhoneNumber > 0) {
					Cursor phoneCursor = contentResolver.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = ?", new String[] { String
									.valueOf(cursor.getString(cursor
											.getColumnIndex(ContactsContract.Contacts._ID))) },
							null);
					// One User is added per phone number, so a contact with three numbers appears
					// three times sharing the same _ID and name.
					while (phoneCursor.moveToNext()) {
						contact = new User();
						contact.mUserID =  cursor
												.getString(cursor
												.getColumnIndex(ContactsContract.Contacts._ID));
						contact.mUserName = cursor
												.getString(cursor
												.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						contact.mProfilePic = cursor.getString(cursor
												.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
						// Characters other than digits and '+' are stripped next, so "+1 (555)
						// 010-9999" becomes "+15550109999".
						contact.mMobileNumber = phoneCursor.getString(phoneCursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						// replace all special charactor except (+)
						contact.mMobileNumber = contact.mMobileNumber
								.replaceAll("[^+0-9]", "");
						// replace all space and tab if any
						contact.mMobileNumber = contact.mMobileNumber
								.replaceAll("//s+", "");
						// The second replaceAll uses the literal pattern "//s+", so it removes
						// only slashes followed by 's' characters, not whitespace; whitespace was
						// already gone after the first replace.
						mContactList.add(contact);
					}
					phoneCursor.close();
				}
			}
		return mContactList;
	}

	
	// post contact List data
				
	public ArrayList<User> synchPhoneContact(Context context,
			ArrayList<User> mSahlhGoContactList) {
		
		try {
			
			// responsePOST is kept in a field because parseResponse reads its status line.
			responsePOST = WebServices.synchContact(context, mSahlhGoContactList);
			mResponseData = EntityUtils.toString(responsePOST.getEntity()).trim();
			 
		} catch (UnknownHostException unknownHostException) {
			unknownHostException.printStackTrace();
		} catch (Exception exception) {
			// Any failure other than UnknownHostException adds a 503 placeholder user. Parsing
			// still runs afterwards, so that entry may be followed by whatever parseResponse adds.
			User sahlhGoUser = new User();
			sahlhGoUser.mStatusCode = 503;
			sahlhGoUser.mResponseMsg = "No address associated with hostname";
			mSahlhGoUsers.add(sahlhGoUser);
		}
		// After an UnknownHostException, mResponseData is null or stale, and parsing then fails
		// silently inside parseResponse.
		return parseResponse(mResponseData);
	}
	
	// parse json response
	private ArrayList<User> parseResponse(String mResponseData){

		try {
			JSONObject jsonObject = new JSONObject(mResponseData);
			// "message" takes priority over "users"; a body holding both yields one message entry
			// only.
			if (checkPresenceOfkey(jsonObject.keys(), "message")) {
				User sahlhGoUser = new User();
				// Each branch adds at least one User carrying the HTTP status, so callers can read
				// the status from the first element.
				sahlhGoUser.mStatusCode = responsePOST.getStatusLine().getStatusCode();
				sahlhGoUser.mResponseMsg = jsonObject.getString("message");
				mSahlhGoUsers.add(sahlhGoUser);
			} else if (checkPresenceOfkey(jsonObject.keys(), "users")) {
				JSONArray mSahlhGoUserList = jsonObject.getJSONArray("users");
				for (int loopCount = 0; loopCount < mSahlhGoUserList.length(); loopCount++) {
					User sahlhGoUser = new User();
					sahlhGoUser.mStatusCode = responsePOST.getStatusLine().getStatusCode();
					sahlhGoUser.mProfilePic = mSahlhGoUserList
							.getJSONObject(loopCount).getString("avatar_medium_url");
					sahlhGoUser.mFirstName = mSahlhGoUserList
							.getJSONObject(loopCount).getString("first_name");
					sahlhGoUser.mMiddleName = mSahlhGoUserList
							.getJSONObject(loopCount).getString("middle_name");
					sahlhGoUser.mLastName = mSahlhGoUserList
							.getJSONObject(loopCount).getString("last_name");
					sahlhGoUser.mAddress = mSahlhGoUserList.getJSONObject(
							loopCount).getString("address");
					sahlhGoUser.mMobileNumber = mSahlhGoUserList
							.getJSONObject(loopCount).getString("mobile_number");
					// Display name is built as "first last"; middle_name is stored but left out.
					sahlhGoUser.mUserName =sahlhGoUser.mFirstName+" "+sahlhGoUser.mLastName;
					sahlhGoUser.mPan = mSahlhGoUserList.getJSONObject(
							loopCount).getString("pan");
					mSahlhGoUsers.add(sahlhGoUser);
				}
			} else {
				User sahlhGoUser = new User();
				
				sahlhGoUser.mStatusCode = responsePOST.getStatusLine().getStatusCode();
				mSahlhGoUsers.add(sahlhGoUser);
			}
		} catch (Exception exception){
			exception.printStackTrace();
		}
		return mSahlhGoUsers;
	}
	// /////////////////////////////Helper
	// methods/////////////////////////////////////////////
	private static boolean checkPresenceOfkey(Iterator<?> keys,
			String requiredKey) {
		boolean isKeyPresent = false;
		while (keys.hasNext()) {
			String key = (String) keys.next();
			if (key.equals(requiredKey)) {
				isKeyPresent = true;
				break;
			}
		}
		return isKeyPresent;
	}
}
