package com.dordelin.values;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.widget.EditText;

import java.util.Locale;

/**
 * Wraps one SharedPreferences file named "settings"; every setter writes through commit(), so the
 * value is on disk before the setter returns.
 */
public class AppUtils {
    private static final String SHARED_PREFS = "settings";
    private static final String USER_PIN = "pin";
    private static final String USER_TEMP_FILE_PATH = "path";
    private static final String USER_TOKEN = "token";
    private static final String USER_IMAGE = "image";
    private static final String USER_NAME = "name";
    private static final String PAN = "pan";
    private static final String EXPIRY_DATE = "expiry_date";
    private static final String LANGUAGE = "language";
    public static final String FCM_KEY_UPDATED= "fcmupdated";
    private SharedPreferences prefs;
    private SharedPreferences.Editor edit;
    private static final String VERSION_CODE = "version_code";
    public static final String amount = "amount";
    public static final String card_number = "card_number";
    public static final String receipt_number = "receipt_number";
    public static final String merchant_name = "merchant_name";
    public static final String merchant_code = "merchant_code";
    public static final String bank_code = "bank_code";
    public static final String i_pin="i_pin";
    /**
     * Same string as the private EXPIRY_DATE key, so saveData(expiry_date, ...) and
     * setUserExpiryDate share one stored value.
     */
    public static final String expiry_date="expiry_date";
    public static final String oldUUID="oldUUID";
    public static final String phone_number="phone_number";
    public static final String reference_number="reference_number";
    public static final String to_card_number ="to_card_number";
    public static final String mExpDate="mExpDate";
    public static final String encripted_i_pin="encripted_i_pin";

    public AppUtils(Context context) {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        prefs=context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
    }


    public void setVersionCode(int value)
    {
        edit=prefs.edit();
        edit.putInt(VERSION_CODE, value);
        edit.commit();
    }

    public int getVersionCode()
    {
        return prefs.getInt(VERSION_CODE, 0);
    }

    // user pin
    public void setUserPin(String value)
    {
        edit=prefs.edit();
        edit.putString(USER_PIN, value);
        edit.commit();
    }

    public String getUserPin()
    {
        return prefs.getString(USER_PIN, "");
    }


    public void setLanguage(String value)
    {
        edit=prefs.edit();
        edit.putString(LANGUAGE, value);
        edit.commit();
    }

    public String getLanguage()
    {
        // Language defaults to "en" until setLanguage is called.
        return prefs.getString(LANGUAGE, "en");
    }






    //user pan
    public void setUserPan(String value)
    {
        edit=prefs.edit();
        edit.putString(PAN, value);
        edit.commit();
    }

    public String getUserPan()
    {
        return prefs.getString(PAN, "");
    }

    //user expiry date
    public void setUserExpiryDate(String value)
    {
        edit=prefs.edit();
        edit.putString(EXPIRY_DATE, value);
        edit.commit();
    }

    public String getUserExpiryDate()
    {
        return prefs.getString(EXPIRY_DATE, "");
    }

    //user name
    public void setUserName(String value)
    {
        edit=prefs.edit();
        edit.putString(USER_NAME, value);
        edit.commit();
    }

    public String getUserName()
    {
        return prefs.getString(USER_NAME, "");
    }



    //user token
    public void setUserToken(String value)
    {
        edit=prefs.edit();
        edit.putString(USER_TOKEN, value);
        edit.commit();
    }

    public String getUserToken()
    {
        return prefs.getString(USER_TOKEN, "");
    }



    //user image
    public void setUserImage(String value)
    {
        edit=prefs.edit();
        edit.putString(USER_IMAGE, value);
        edit.commit();
    }

    public String getUserImage()
    {
        return prefs.getString(USER_IMAGE, "");
    }

    //user temp file path
    public void setUserTempPath(String value)
    {
        edit=prefs.edit();
        edit.putString(USER_TEMP_FILE_PATH, value);
        edit.commit();
    }

    public String getUserTempPath()
    {
        return prefs.getString(USER_TEMP_FILE_PATH, "");
    }








    //date formate
    public String getFormattedExpDate(String date)
    {
        // Returns null, not "", when the input is null or shorter than four characters.
        String finalDate = null;
        try {
            // Input is read as YYMM; "2709" becomes "09/27". Characters past the fourth are
            // ignored.
            String year = date.substring(0, 2);
            String month = date.substring(2, 4);
            finalDate = month+"/"+year;
        }
        catch (Exception e)
        {
            finalDate=null;
        }
        return finalDate;
    }

    public String getFormattedDOB(String date)
    {
        // Input is read as YYYY-MM-DD; "1990-05-14" becomes "14-05-1990". Fewer than three parts
        // gives null, and extra parts are dropped.
        String[] parts = date.split("-");
        String finalDate = null;
        try {
            String day = parts[2];
            String month = parts[1];
            String year = parts[0];
            finalDate=day+"-"+month+"-"+year;
        }
        catch (Exception e)
        {
            finalDate=null;
        }
        return finalDate;
    }


    // number validation
    public static boolean isNumeric(String str)
    {
        // Accepts anything Double.parseDouble accepts, so "1e3", "-5", " 7 " and "NaN" all count
        // as numeric.
        try
        {
            Double.parseDouble(str);
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }


    public static void showInvalidNumberError(EditText editText) {
        editText.requestFocus();
        editText.setError("Enter valid amount");
    }


    public static void setLocale(Context context, String lang) {
        // Changes the JVM-wide default locale as well as the app resources, so later String.format
        // and similar calls also follow lang.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // Updates the application context's resources only; activities already on screen keep
        // their old strings until recreated.
        context.getApplicationContext().getResources().updateConfiguration(config, null);
    }


    /**
     * Key is free-form and shares the file with the fixed keys, so a key such as "pin" overwrites
     * the user pin.
     */
    public void saveData(String key, String value)
    {
        edit=prefs.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public String getData(String key)
    {
        // Missing keys read as "", which cannot be told apart from a stored empty string.
        return prefs.getString(key, "");
    }

}
