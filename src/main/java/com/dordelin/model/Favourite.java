package com.dordelin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dordelin.netconnect.WebServices;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One class serves both as a favourite entry (id, name, number, type) and as the client for the
 * favourites service calls. Only the four entry fields are parcelled; the status, message and list
 * fields are lost on unparcel.
 */
public class Favourite implements Parcelable {
	public int mId;
	public String mName;
	public String mNumber;
	public String mType;
	private String mResponseData;
	private Favourite mItem;
	 private ArrayList<Favourite> favourites = new ArrayList<Favourite>();//list of favorites
	public String mResponseMsg;
	public int mStatusCode;
	
	// constructor
	public Favourite()
	{
		
	}
	
	/**
	 * The read order must match writeToParcel exactly: int id, then name, number, type.
	 */
	public Favourite(Parcel in)
	{
		mId=in.readInt();
		mName=in.readString();
		mNumber=in.readString();
		mType=in.readString();
	}
	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getNumber() {
		return mNumber;
	}

	public void setNumber(String mNumber) {
		this.mNumber = mNumber;
	}

	public String getType() {
		return mType;
	}

	public void setType(String mType) {
		this.mType = mType;
	}
	
	// Parcelable interface
		public static final Parcelable.Creator<Favourite> CREATOR = new Parcelable.Creator<Favourite>() {
			public Favourite createFromParcel(Parcel in) {
				return new Favourite(in);
			}
			public Favourite[] newArray(int size) {
				return new Favourite[size];
			}
		};
		
		public int describeContents()
		{
			return 0;
		}
		
		/**
		 * The field order here is the contract with the Parcel constructor; changing one side
		 * without the other shifts every field.
		 */
		public void writeToParcel(Parcel parcel, int flags)
		{
			parcel.writeInt(mId);
			parcel.writeString(mName);
			parcel.writeString(mNumber);
			parcel.writeString(mType);
		}
		
		
/****************************************************************************************
 * user defined methods
	**************************************************************************************/
				//get data from fav list
				public ArrayList<Favourite> getFavouriteList(Context context,String type)
				{
					HttpResponse response = null;
					try
					{
						response = WebServices.getFavouriteDetails(context, type);
						mResponseData =  EntityUtils.toString(response.getEntity()).trim();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					// Runs even if the request threw; a null response then ends in the
					// placeholder that parseArrayResponse gives for a failed reply.
					return parseArrayResponse(mResponseData,response);
				}
							
				
				// creating favourite list
				private ArrayList<Favourite> parseArrayResponse(String responseData,HttpResponse response)
				{
					try
					{
						JSONObject  jsonObject = new JSONObject(responseData);
						mItem =  new Favourite();
						mItem.mStatusCode = response.getStatusLine().getStatusCode();
						// On any non-200 status, or on 200 with an empty array, the result holds a
						// single placeholder Favourite with only mStatusCode set. Callers must
						// tell it apart from real entries, for example by mId staying 0.
						if(mItem.mStatusCode==200){
								JSONArray favouriteArray = jsonObject.getJSONArray("favourites");
								int favouriteCount = favouriteArray.length();
							if(favouriteCount>0){
								for (int i = 0; i<favouriteCount;i++)
								{
									mItem =  new Favourite();
									mItem.mStatusCode = response.getStatusLine().getStatusCode();
									// Every real entry also carries the HTTP status code, so
									// callers can check the first element the same way in both
									// cases.
									mItem.mId = favouriteArray.getJSONObject(i).getInt("id");
									mItem.mName=favouriteArray.getJSONObject(i).getString("name");
									mItem.mNumber = favouriteArray.getJSONObject(i).getString("number");
									mItem.mType = favouriteArray.getJSONObject(i).getString("fav_type");
									
									favourites.add(mItem);
								}
							}
							else{
								favourites.add(mItem);
							}
						}
						else{
							favourites.add(mItem);
						}
					}
					catch (Exception e)
					{
						 e.printStackTrace();
						 // A failed request or unreadable reply gives only a placeholder with
						 // status 0, never a partial list.
						 favourites.clear();
						 favourites.add(new Favourite());
					}
					return favourites;
				}
					
				/*****************************************************************************
				*  Add Favorite
				* ***************************************************************************/
				public Favourite addnewFavouriteItem(Context context,Favourite fav)
				{
					HttpResponse response = null;
					try
					{
						response = WebServices.addFavourite(context, fav);
						mResponseData =  EntityUtils.toString(response.getEntity()).trim();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					return parseResponse(mResponseData,response); 
				}
				
				/*****************************************************************************
				*  Edit Favorite
				* ***************************************************************************/
				public Favourite editFavourite(Context context,Favourite item)
				{
					HttpResponse response = null;
					try
					{
						response = WebServices.editFavourite(context, item);
						mResponseData =  EntityUtils.toString(response.getEntity()).trim();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					return parseResponse(mResponseData,response);
				}
				
				/*****************************************************************************
				*  Delete Favorite
				* ***************************************************************************/
				public Favourite deleteFavourite(Context context,int id)
				{
					HttpResponse response = null;
					try
					{
						response = WebServices.deleteFavourite(context, id);
						mResponseData =  EntityUtils.toString(response.getEntity()).trim();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					return parseResponse(mResponseData,response);
				}
				/*****************************************************************************
				*  Response parsing
				* ***************************************************************************/
				
				public Favourite parseResponse(String responseData,HttpResponse response)
				{
					mItem =  new Favourite();
					try
					{
						// The status is set before the body is parsed, so it survives a body that
						// is not JSON.
						mItem.mStatusCode = response.getStatusLine().getStatusCode();
						JSONObject  jsonObject = new JSONObject(responseData);
						mItem.mResponseMsg = jsonObject.getString("message");
					}
					
					catch (Exception e)
					{
						e.printStackTrace();
					}
					return mItem;
				}

}
