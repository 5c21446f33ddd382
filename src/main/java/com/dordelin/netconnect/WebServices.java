package com.dordelin.netconnect;

import android.content.Context;
import android.util.Log;

import com.dordelin.cma.R;
import com.dordelin.model.Favourite;
import com.dordelin.model.PanDetails;
import com.dordelin.model.User;
import com.dordelin.values.AppUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * This class do all the Network calling to the server.
 *
 */
public class WebServices {
    /**
     * This is sent as "authenticationType" in every card request. It is a fixed value that is
     * never reassigned in the code shown.
     */
    private static String mAuthenticationType = "00";
    /**
     * This is the base used only to open the unused HttpsURLConnection in getSSLHttpClient. The
     * account and profile endpoints are built on newPostURL, and the card and switch endpoints on
     * postURL. Each base ends in "/", so paths are appended without a leading slash.
     */
    static String newPostURLConnection = "https://api.payhub.example:8443/";
    static String newPostURL = "https://api.payhub.example:8443/api/";
    static String postURL = "https://api.payhub.example:8443/ebs/";

    /**
     * Returns a default client whose https socket factory is switched to browser-compatible
     * hostname checking. The cast assumes the registered https factory is Apache's
     * SSLSocketFactory, which holds for DefaultHttpClient. Note that the factory object may be
     * shared with other default clients.
     */
    public static HttpClient getBrowserCompatibleHttpClient() {
        HttpClient sslClient = new DefaultHttpClient();
        ClientConnectionManager ccm = sslClient.getConnectionManager();
        final Scheme sch = ccm.getSchemeRegistry().getScheme("https");
        final SSLSocketFactory sf = (SSLSocketFactory) sch.getSocketFactory();
        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        return sslClient;
    }

    /**
     * Builds a client that trusts only the certificate bundled as
     * R.raw.star_e_transactions_sd_com, which is loaded into an otherwise empty key store, so any
     * server whose chain does not lead to that certificate fails the handshake. On any exception,
     * whether a missing resource, a parse error or a key store error, the stack trace is printed
     * and a plain DefaultHttpClient is returned, which uses the platform's default trust instead.
     * Callers cannot tell which of the two clients they received.
     */
    public static HttpClient getSSLHttpClient(Context context) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(context.getResources().openRawResource(R.raw.star_e_transactions_sd_com));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore trustStore = KeyStore.getInstance(keyStoreType);
            // A key store has to be loaded before entries can be added, and loading from null with
            // a null password creates an empty one. Without this call, setCertificateEntry throws
            // and the catch falls back to the default client.
            trustStore.load(null, null);
            trustStore.setCertificateEntry("ca", ca);
            // This is the socket factory the returned client actually uses for https, because it
            // is the one registered on port 443 below. The SSLContext, the TrustManagerFactory and
            // the HttpsURLConnection built after it are never attached to the returned client.
            SSLSocketFactory sf = new SSLSocketFactory(trustStore);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    return hv.verify(hostname, session);
                }
            };
            // url.openConnection() only creates the connection object and does not connect. The
            // hostname verifier and the socket factory set on it affect that one object only,
            // which is not returned.
            URL url = new URL(newPostURLConnection);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setHostnameVerifier(hostnameVerifier);
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            // The client's default content charset is ISO-8859-1. That matters for any entity
            // built without an explicit charset, such as the JSON StringEntity in the card calls.
            // The form entities pass HTTP.UTF_8 themselves.
            HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
            // With Expect: 100-continue, the client sends the headers of an entity-carrying
            // request first and waits for the server before it sends the body.
            HttpProtocolParams.setUseExpectContinue(params, true);
            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", sf, 443));
            // The thread-safe manager lets one client be shared across threads. However, every
            // call below builds a new client, so each request gets its own pool.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schReg);
            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback client keeps its default scheme registry, so https still works with the
            // system's trusted certificate authorities.
            return new DefaultHttpClient();
        }
    }

    /**
     * This method will generate the working key.
     */
    public static HttpResponse generateWorkingKey(Context context, String appId) {
        HttpResponse response = null;
        try {
            String getKeyUrl = postURL + "getPublicKey";
            HttpClient httpclient = getSSLHttpClient(context);
            HttpPost post = new HttpPost(getKeyUrl);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-Type", "application/json");
            // The token and user name come from AppUtils, so this request assumes the user is
            // already signed in.
            post.setHeader("X-AUTH-TOKEN", getToken(context));
            post.setHeader("X-USERNAME", getName(context));
            JSONObject jobj = new JSONObject();
            jobj.accumulate("applicationId", appId);
            jobj.accumulate("tranDateTime", getTransactionTime());
            jobj.accumulate("UUID", generateUUID());
            String json = jobj.toString();
            // This logs the full request body to logcat.
            Log.d("json:", json);
            StringEntity se = new StringEntity(json);
            post.setEntity(se);
            // The content encoding is set after setEntity, but that is fine because it changes the
            // same entity object. The header only labels the body; the bytes were already encoded
            // with the StringEntity default, ISO-8859-1.
            se.setContentEncoding("UTF-8");
            response = httpclient.execute(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will provide the transaction time
     */
    private static String getTransactionTime() {
        DateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss", Locale.US);
        Date today = new Date();
        // Locale.US keeps the digits ASCII on devices that use other numerals. If the zone were
        // left out, the time would follow the device's setting.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+3:00"));
        return sdf.format(today);
    }

    /**
     * This method will generate the UUID
     */
    private static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * This method call the APIs for User Registration.
     */
    public static HttpResponse doUserRegister(Context context, String userName, String email,
                                              String password, String passwordConfirmation, String firstName, String lastName,
                                              String dob, String address, String pan, String expiryDate, String mobileNumber, String agentCode) {
        HttpResponse response = null;
        try {
            String url = newPostURL + "users";
            HttpClient httpclient = getSSLHttpClient(context);
            HttpPost post = new HttpPost(url);

            post.setHeader("Accept", "application/json");
            post.setHeader("LOCALE", getAppLanguage(context));
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user[username]", userName));
            nameValuePairs.add(new BasicNameValuePair("user[email]", email));
            nameValuePairs.add(new BasicNameValuePair("user[password]", password));
            nameValuePairs.add(new BasicNameValuePair("user[password_confirmation]", passwordConfirmation));
            nameValuePairs.add(new BasicNameValuePair("user[first_name]", firstName));
            nameValuePairs.add(new BasicNameValuePair("user[last_name]", lastName));
            nameValuePairs.add(new BasicNameValuePair("user[dob]", dob));
            nameValuePairs.add(new BasicNameValuePair("user[address]", address));
            nameValuePairs.add(new BasicNameValuePair("user[mobile_number]", mobileNumber));
            nameValuePairs.add(new BasicNameValuePair("user[pan]", pan));
            nameValuePairs.add(new BasicNameValuePair("user[expiry_date]", expiryDate));
            nameValuePairs.add(new BasicNameValuePair("user[agent_code]", agentCode));
            // If a value is null, BasicNameValuePair keeps it and URLEncodedUtils writes the key
            // with no "=value".
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            response = httpclient.execute(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will call the APIs for User Login.
     */
    public static HttpResponse doUserLogin(Context context, String userName, String password) {
        HttpResponse response = null;
        try {
            String url = newPostURL + "users/sign_in";
            HttpClient httpclient = getSSLHttpClient(context);
            HttpPost post = new HttpPost(url);

            post.setHeader("Accept", "application/json");
            post.setHeader("LOCALE", getAppLanguage(context));
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user[username]", userName));
            nameValuePairs.add(new BasicNameValuePair("user[password]", password));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            response = httpclient.execute(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will call the APIs for update profile.
     */
    public static HttpResponse upDateProfile(Context context, byte[] data, String firstName,
                                             String lastName, String dob, String address, String mobileNumber, String email) {
        HttpResponse response = null;
        try {
            String url = newPostURL + "users/update";
            HttpClient httpclient = getSSLHttpClient(context);
            HttpPut put = new HttpPut(url);

            put.setHeader("Accept", "application/json");
            put.setHeader("X-AUTH-TOKEN", getToken(context));
            put.setHeader("X-USERNAME", getName(context));
            put.setHeader("LOCALE", getAppLanguage(context));
            // BROWSER_COMPATIBLE mode writes only the name and filename headers for each part, the
            // way browsers do. The text parts are UTF-8, as the form entities are.
            MultipartEntity mrEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            if (null != data) {
                mrEntity.addPart("user[avatar]", new ByteArrayBody(data, firstName + ".jpg"));
            }
            mrEntity.addPart("user[first_name]", new StringBody(firstName, Charset.forName(HTTP.UTF_8)));
            mrEntity.addPart("user[last_name]", new StringBody(lastName, Charset.forName(HTTP.UTF_8)));
            mrEntity.addPart("user[dob]", new StringBody(dob, Charset.forName(HTTP.UTF_8)));
            mrEntity.addPart("user[address]", new StringBody(address, Charset.forName(HTTP.UTF_8)));
            mrEntity.addPart("user[mobile_number]", new StringBody(mobileNumber, Charset.forName(HTTP.UTF_8)));
            mrEntity.addPart("user[email]", new StringBody(email, Charset.forName(HTTP.UTF_8)));
            put.setEntity(mrEntity);
            response = httpclient.execute(put);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will call the APIs forgot password
     */
    public static HttpResponse forgotPassword(Context context, String email) {
        HttpResponse response = null;
        try {
            String url = newPostURL + "users/password";
            HttpClient httpclient = getSSLHttpClient(context);
            HttpPost post = new HttpPost(url);
            post.setHeader("Accept", "application/json");
            post.setHeader("LOCALE", getAppLanguage(context));
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user[email]", email));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            response = httpclient.execute(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will call the APIs the Logout
     */
    public static HttpResponse doUserLogout(Context context) {
        HttpResponse response = null;
        try {
            String url = newPostURL + "users/sign_out";
            HttpClient httpclient = getSSLHttpClient(context);
            HttpGet get = new HttpGet(url);

            get.setHeader("Accept", "application/json");
            get.setHeader("X-AUTH-TOKEN", getToken(context));
            get.setHeader("X-USERNAME", getName(context));
            get.setHeader("LOCALE", getAppLanguage(context));
            response = httpclient.execute(get);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will call the APIs for Check Balance
     */
    public static HttpResponse getBalanceInquiry(Context context, String ipin, String pan, String expiryDate, String uuid) {
        HttpResponse response = null;
        try {
            HttpClient httpclient = getSSLHttpClient(context);
            HttpPost post = new HttpPost(postURL + "getBalance");
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-Type", "application/json");
            post.setHeader("X-AUTH-TOKEN", getToken(context));
            post.setHeader("X-USERNAME", getName(context));
            post.setHeader("SOURCE-TYPE", "Android");
            JSONObject jobj = new JSONObject();
            jobj.accumulate("applicationId", getApplicationID(context));
            jobj.accumulate("tranDateTime", getTransactionTime());
            jobj.accumulate("UUID", uuid);
            // The currency is fixed to "SDG" for every call that sends it.
            jobj.accumulate("tranCurrency", "SDG");
            jobj.accumulate("PAN", pan);
            jobj.accumulate("mbr", getMbr(context));
            jobj.accumulate("expDate", expiryDate);
            jobj.accumulate("IPIN", ipin);
            jobj.accumulate("authenticationType", mAuthenticationType);
            String json = jobj.toString();
            // No charset is given here, so the body is encoded as ISO-8859-1. Non-Latin-1
            // characters in any field become "?".
            StringEntity se = new StringEntity(json);
            post.setEntity(se);
            response = httpclient.execute(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will call the APIs for Bill Inquiry
     */
    public static HttpResponse doBillInquiry(Context context, String pan, String expiryDate, String ipin,
                                             String payeeID, String paymentInfo, String uuid) {
        HttpResponse response = null;
        try {
            HttpClient httpclient = getSSLHttpClient(context);
            HttpPost post = new HttpPost(postURL + "getBill");
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-Type", "application/json");
            post.setHeader("X-AUTH-TOKEN", getToken(context));
            post.setHeader("X-USERNAME", getName(context));
            post.setHeader("SOURCE-TYPE", "Android");
            JSONObject jobj = new JSONObject();
            jobj.accumulate("applicationId", getApplicationID(context));
            jobj.accumulate("tranDateTime", getTransactionTime());
            jobj.accumulate("UUID", uuid);
            jobj.accumulate("PAN", pan);
            jobj.accumulate("mbr", getMbr(context));
            jobj.accumulate("expDate", expiryDate);
            jobj.accumulate("IPIN", ipin);
            jobj.accumulate("payeeId", payeeID);
            jobj.accumulate("paymentInfo", paymentInfo);
            jobj.accumulate("authenticationType", mAuthenticationType);
            String json = jobj.toString();
            StringEntity se = new StringEntity(json);
            post.setEntity(se);
            response = httpclient.execute(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /***
     * This method will call the APIs for Bill Payment
     */
    public static HttpResponse doBillPayment(Context context, String pan, String expiryDate, String amount,
                                             String ipin, String payeeID, String paymentInfo, String cardType, String uuid) {
        HttpResponse response = null;
        try {
            HttpClient httpclient = getSSLHttpClient(context);
            HttpPost post = new HttpPost(postURL + "payment");
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-Type", "application/json");
            post.setHeader("X-AUTH-TOKEN", getToken(context));
            post.setHeader("X-USERNAME", getName(context));
            post.setHeader("SOURCE-TYPE", "Android");
            JSONObject jobj = new JSONObject();
            jobj.accumulate("applicationId", getApplicationID(context));
            jobj.accumulate("tranDateTime", getTransactionTime());
            jobj.accumulate("UUID", uuid);
            jobj.accumulate("tranCurrency", "SDG");
            jobj.accumulate("tranAmount", amount);
            jobj.accumulate("payeeId", payeeID);
            jobj.accumulate("paymentInfo", paymentInfo);
            jobj.accumulate("PAN", pan);
            jobj.accumulate("mbr", getMbr(context));
            jobj.accumulate("expDate", expiryDate);
            jobj.accumulate("IPIN", ipin);
            jobj.accumulate("fromAccountType", cardType);
            jobj.accumulate("authenticationType", mAuthenticationType);
            String json = jobj.toString();
            StringEntity se = new StringEntity(json);
            post.setEntity(se);
            response = httpclient.execute(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will call the APIs for Funds Transfer
     */
    public static HttpResponse doCardTransfer(Context context, String pan,
                                              String expiryDate, String amount, String toCard, String ipin, String toAccountType,
                                              String fromAccountType, String uuid, String type) {
        HttpResponse response = null;
        try {
            HttpClient httpclient = getSSLHttpClient(context);
            HttpPost post = new HttpPost(postURL + "doCardTransfer");
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-Type", "application/json");
            post.setHeader("X-AUTH-TOKEN", getToken(context));
            post.setHeader("X-USERNAME", getName(context));
            post.setHeader("SOURCE-TYPE", "Android");
            JSONObject jobj = new JSONObject();
            jobj.accumulate("applicationId", getApplicationID(context));
            jobj.accumulate("tranDateTime", getTransactionTime());
            jobj.accumulate("UUID", uuid);
            jobj.accumulate("tranCurrency", "SDG");
            jobj.accumulate("tranAmount", amount);
            jobj.accumulate("toCard", toCard);
            jobj.accumulate("PAN", pan);
            jobj.accumulate("mbr", getMbr(context));
            jobj.accumulate("expDate", expiryDate);
            jobj.accumulate("IPIN", ipin);
            jobj.accumulate("fromAccountType", fromAccountType);
            jobj.accumulate("toAccountType", toAccountType);
            jobj.accumulate("authenticationType", mAuthenticationType);
            jobj.accumulate("requestType", type);
            String json = jobj.toString();
            StringEntity se = new StringEntity(json);
            post.setEntity(se);
            response = httpclient.execute(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will call the APIs for Sahlh Payment
     */
    public static HttpResponse doSahlhPay(Context context, String uuid,
                                          String amount, String toCard, String pan, String expiryDate, String ipin,
                                          String fromAccountType, String toAccountType) {
        HttpResponse response = null;
        try {
            HttpClient httpclient = getSSLHttpClient(context);
            HttpPost post = new HttpPost(postURL + "doCardTransfer");
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-Type", "application/json");
            post.setHeader("X-AUTH-TOKEN", getToken(context));
            post.setHeader("X-USERNAME", getName(context));
            post.setHeader("SOURCE-TYPE", "Android");
            JSONObject jobj = new JSONObject();
            jobj.accumulate("applicationId", getApplicationID(context));
            jobj.accumulate("tranDateTime", getTransactionTime());
            jobj.accumulate("UUID", uuid);
            jobj.accumulate("tranCurrency", "SDG");
            jobj.accumulate("tranAmount", amount);
            jobj.accumulate("toCard", toCard);
            jobj.accumulate("PAN", pan);
            jobj.accumulate("mbr", getMbr(context));
            jobj.accumulate("expDate", expiryDate);
            jobj.accumulate("IPIN", ipin);
            jobj.accumulate("fromAccountType", fromAccountType);
            jobj.accumulate("toAccountType", toAccountType);
            jobj.accumulate("authenticationType", mAuthenticationType);
            jobj.accumulate("requestType", "sahlhPay");
            String json = jobj.toString();
            StringEntity se = new StringEntity(json);
            post.setEntity(se);
            response = httpclient.execute(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will call the APIs for Change Pin
     */
    public static HttpResponse changeIPIN(Context context, String pan, String expiryDate, String oldPin, String newPin, String uuid) {
        HttpResponse response = null;
        try {
            HttpClient httpclient = getSSLHttpClient(context);
            HttpPost post = new HttpPost(postURL + "changeIPin");
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-Type", "application/json");
            post.setHeader("X-AUTH-TOKEN", getToken(context));
            post.setHeader("X-USERNAME", getName(context));
            post.setHeader("SOURCE-TYPE", "Android");
            JSONObject jobj = new JSONObject();
            jobj.accumulate("applicationId", getApplicationID(context));
            jobj.accumulate("tranDateTime", getTransactionTime());
            jobj.accumulate("UUID", uuid);
            jobj.accumulate("PAN", pan);
            jobj.accumulate("mbr", getMbr(context));
            jobj.accumulate("expDate", expiryDate);
            jobj.accumulate("IPIN", oldPin);
            jobj.accumulate("newIPIN", newPin);
            jobj.accumulate("authenticationType", mAuthenticationType);
            String json = jobj.toString();
            StringEntity se = new StringEntity(json);
            post.setEntity(se);
            response = httpclient.execute(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will call the APIs for Change Password
     */
    public static HttpResponse changePassword(Context context, String oldPassword, String newPassword,
                                              String confirmPassword) {
        HttpResponse response = null;
        try {
            String url = newPostURL + "users";
            HttpClient httpclient = getSSLHttpClient(context);
            HttpPut put = new HttpPut(url);

            put.setHeader("Accept", "application/json");
            put.setHeader("X-AUTH-TOKEN", getToken(context));
            put.setHeader("X-USERNAME", getName(context));
            put.setHeader("LOCALE", getAppLanguage(context));
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user[current_password]", oldPassword));
            nameValuePairs.add(new BasicNameValuePair("user[password]", newPassword));
            nameValuePairs.add(new BasicNameValuePair("user[password_confirmation]", confirmPassword));
            put.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            response = httpclient.execute(put);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method call the APIs to generate Voucher Code
     */
    public static HttpResponse generateVoucher(Context context, String pan,
                                               String expiryDate, String amount, String ipin, String cardType, String uuid,
                                               String voucherNumber) {
        HttpResponse response = null;
        try {
            HttpClient httpclient = getSSLHttpClient(context);
            HttpPost post = new HttpPost(postURL + "generateVoucher");
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-Type", "application/json");
            post.setHeader("X-AUTH-TOKEN", getToken(context));
            post.setHeader("X-USERNAME", getName(context));
            post.setHeader("SOURCE-TYPE", "Android");
            JSONObject jobj = new JSONObject();
            jobj.accumulate("applicationId", getApplicationID(context));
            jobj.accumulate("tranDateTime", getTransactionTime());
            jobj.accumulate("UUID", uuid);
            jobj.accumulate("tranCurrency", "SDG");
            jobj.accumulate("tranAmount", amount);
            jobj.accumulate("voucherNumber", voucherNumber);
            jobj.accumulate("PAN", pan);
            jobj.accumulate("mbr", getMbr(context));
            jobj.accumulate("expDate", expiryDate);
            jobj.accumulate("IPIN", ipin);
            jobj.accumulate("fromAccountType", cardType);
            jobj.accumulate("authenticationType", mAuthenticationType);
            String json = jobj.toString();
            StringEntity se = new StringEntity(json);
            post.setEntity(se);
            response = httpclient.execute(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will call the APIs for Ministatement
     */
    public static HttpResponse getMiniStatement(Context context, String type, String startDate,
                                                String endDate, int page, String statementType) {
        HttpResponse response = null;
        try {
            HttpClient httpclient = getSSLHttpClient(context);
            List<NameValuePair> qparams = new ArrayList<NameValuePair>();
            qparams.add(new BasicNameValuePair("start_date", startDate));
            qparams.add(new BasicNameValuePair("end_date", endDate));
            qparams.add(new BasicNameValuePair("type", type));
            qparams.add(new BasicNameValuePair("page", page + ""));
            qparams.add(new BasicNameValuePair("per_page", "20"));
            qparams.add(new BasicNameValuePair("statement_type", statementType));
            // The query string is built with URL encoding, so dates and types that contain spaces
            // or "&" are escaped safely.
            String params = URLEncodedUtils.format(qparams, "utf-8");
            HttpGet get = new HttpGet(newPostURL + "statement_with_type?" + params);
            get.setHeader("Accept", "application/json");
            get.setHeader("X-AUTH-TOKEN", getToken(context));
            get.setHeader("X-USERNAME", getName(context));
            get.setHeader("LOCALE", getAppLanguage(context));
            response = httpclient.execute(get);
            // This logs the user name and the query to logcat after the request has been sent.
            Log.d("json:webservice", "X-USERNAME:" + getName(context));
            Log.d("json:webservice", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will return the details of the user
     */
    public static HttpResponse userDetails(Context context) {
        HttpResponse response = null;
        try {
            HttpClient httpclient = getSSLHttpClient(context);
            HttpGet get = new HttpGet(newPostURL + "users");
            get.setHeader("Accept", "application/json");
            get.setHeader("X-AUTH-TOKEN", getToken(context));
            get.setHeader("X-USERNAME", getName(context));
            get.setHeader("LOCALE", getAppLanguage(context));
            response = httpclient.execute(get);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will return the ADD the details of the PAN details
     */
    public static HttpResponse addPanDetails(Context context, PanDetails panDetails) {
        HttpResponse response = null;
        try {
            HttpClient httpclient = getSSLHttpClient(context);
            HttpPost post = new HttpPost(newPostURL + "pans");
            post.setHeader("Accept", "application/json");
            post.setHeader("X-AUTH-TOKEN", getToken(context));
            post.setHeader("X-USERNAME", getName(context));
            post.setHeader("LOCALE", getAppLanguage(context));
            List<NameValuePair> qparams = new ArrayList<NameValuePair>();
            qparams.add(new BasicNameValuePair("pan[][number]", panDetails.mNumber));
            qparams.add(new BasicNameValuePair("pan[][primary]", panDetails.mIsDefault + ""));
            qparams.add(new BasicNameValuePair("pan[][name]", panDetails.mPanName));
            qparams.add(new BasicNameValuePair("pan[][card_type]", panDetails.mPanType));
            qparams.add(new BasicNameValuePair("pan[][expiry_date]", panDetails.mPanExpDate));
            post.setEntity(new UrlEncodedFormEntity(qparams, HTTP.UTF_8));
            response = httpclient.execute(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method call the APIs to update PAN details
     */
    public static HttpResponse editPanDetails(Context context, PanDetails panDetails) {
        HttpResponse response = null;
        try {
            HttpClient httpclient = getSSLHttpClient(context);
            HttpPut put = new HttpPut(newPostURL + "pans/" + panDetails.mPanId);
            put.setHeader("Accept", "application/json");
            put.setHeader("X-AUTH-TOKEN", getToken(context));
            put.setHeader("X-USERNAME", getName(context));
            put.setHeader("LOCALE", getAppLanguage(context));
            List<NameValuePair> qparams = new ArrayList<NameValuePair>();
            qparams.add(new BasicNameValuePair("pan[number]", panDetails.mNumber));
            qparams.add(new BasicNameValuePair("pan[primary]", panDetails.mIsDefault + ""));
            qparams.add(new BasicNameValuePair("pan[name]", panDetails.mPanName));
            qparams.add(new BasicNameValuePair("pan[card_type]", panDetails.mPanType));
            qparams.add(new BasicNameValuePair("pan[expiry_date]", panDetails.mPanExpDate));
            put.setEntity(new UrlEncodedFormEntity(qparams, HTTP.UTF_8));
            response = httpclient.execute(put);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method call the APIs to delete the PAN details
     */
    public static HttpResponse deletePanDetails(Context context, int id) {
        HttpResponse response = null;
        try {
            HttpClient httpclient = getSSLHttpClient(context);
            HttpDelete delete = new HttpDelete(newPostURL + "pans/" + id);
            delete.setHeader("Accept", "application/json");
            delete.setHeader("X-AUTH-TOKEN", getToken(context));
            delete.setHeader("X-USERNAME", getName(context));
            delete.setHeader("LOCALE", getAppLanguage(context));
            response = httpclient.execute(delete);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will return the PAN details
     */
    public static HttpResponse getPanListDetails(Context context) {
        HttpResponse response = null;
        try {
            HttpClient httpclient = getSSLHttpClient(context);
            HttpGet get = new HttpGet(newPostURL + "pans");
            get.setHeader("Accept", "application/json");
            get.setHeader("X-AUTH-TOKEN", getToken(context));
            get.setHeader("X-USERNAME", getName(context));
            get.setHeader("LOCALE", getAppLanguage(context));
            response = httpclient.execute(get);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will sync contact
     */
    public static HttpResponse synchContact(Context context, ArrayList<User> users) {
        HttpResponse response = null;
        try {
            HttpClient httpclient = getSSLHttpClient(context);
            HttpPost post = new HttpPost(newPostURL + "contact");
            post.setHeader("Accept", "application/json");
            post.setHeader("X-AUTH-TOKEN", getToken(context));
            post.setHeader("X-USERNAME", getName(context));
            post.setHeader("LOCALE", getAppLanguage(context));
            List<NameValuePair> qparams = new ArrayList<NameValuePair>();
            for (User user : users) {
                qparams.add(new BasicNameValuePair("mobile_numbers[]", user.mMobileNumber));
            }
            post.setEntity(new UrlEncodedFormEntity(qparams, HTTP.UTF_8));
            response = httpclient.execute(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will return the Favourite details
     */
    public static HttpResponse getFavouriteDetails(Context context, String type) {
        HttpResponse response = null;
        try {
            HttpClient httpclient = getSSLHttpClient(context);
            List<NameValuePair> qparams = new ArrayList<NameValuePair>();
            qparams.add(new BasicNameValuePair("type", type));
            String params = URLEncodedUtils.format(qparams, "utf-8");
            HttpGet get = new HttpGet(newPostURL + "favourites?" + params);
            get.setHeader("Accept", "application/json");
            get.setHeader("X-AUTH-TOKEN", getToken(context));
            get.setHeader("X-USERNAME", getName(context));
            get.setHeader("LOCALE", getAppLanguage(context));
            response = httpclient.execute(get);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will call the APIs to update the Favourite details
     */
    public static HttpResponse editFavourite(Context context, Favourite favourite) {
        HttpResponse response = null;
        try {
            HttpClient httpclient = getSSLHttpClient(context);
            HttpPut put = new HttpPut(newPostURL + "favourites/" + favourite.mId);
            put.setHeader("Accept", "application/json");
            put.setHeader("X-AUTH-TOKEN", getToken(context));
            put.setHeader("X-USERNAME", getName(context));
            put.setHeader("LOCALE", getAppLanguage(context));
            List<NameValuePair> qparams = new ArrayList<NameValuePair>();
            qparams.add(new BasicNameValuePair("favourite[number]", favourite.mNumber));
            qparams.add(new BasicNameValuePair("favourite[name]", favourite.mName));
            qparams.add(new BasicNameValuePair("favourite[fav_type]", favourite.mType));
            put.setEntity(new UrlEncodedFormEntity(qparams, HTTP.UTF_8));
            response = httpclient.execute(put);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will call the APIs to delete the Favourite details
     */
    public static HttpResponse deleteFavourite(Context context, int id) {
        HttpResponse response = null;
        try {
            HttpClient httpclient = getSSLHttpClient(context);
            HttpDelete delete = new HttpDelete(newPostURL + "favourites/" + id);
            delete.setHeader("Accept", "application/json");
            delete.setHeader("X-AUTH-TOKEN", getToken(context));
            delete.setHeader("X-USERNAME", getName(context));
            delete.setHeader("LOCALE", getAppLanguage(context));
            response = httpclient.execute(delete);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will call the APIs to add new favourite
     */
    public static HttpResponse addFavourite(Context context, Favourite favourite) {
        HttpResponse response = null;
        try {
            HttpClient httpclient = getSSLHttpClient(context);
            HttpPost post = new HttpPost(newPostURL + "favourites");
            post.setHeader("Accept", "application/json");
            post.setHeader("X-AUTH-TOKEN", getToken(context));
            post.setHeader("X-USERNAME", getName(context));
            post.setHeader("LOCALE", getAppLanguage(context));
            List<NameValuePair> qparams = new ArrayList<NameValuePair>();
            qparams.add(new BasicNameValuePair("favourite[number]", favourite.mNumber));
            qparams.add(new BasicNameValuePair("favourite[name]", favourite.mName));
            qparams.add(new BasicNameValuePair("favourite[fav_type]", favourite.mType));
            post.setEntity(new UrlEncodedFormEntity(qparams, HTTP.UTF_8));
            response = httpclient.execute(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will return the details on Application ID from xml
     */
    private static String getApplicationID(Context context) {
        return context.getResources().getString(R.string.app_application_id);
    }

    /**
     * This method will return the details on MBR from xml
     */
    private static String getMbr(Context context) {
        return context.getResources().getString(R.string.app_mbr);
    }

    /**
     * This method will return the authentication token for all the services.
     */
    private static String getToken(Context context) {
        return new AppUtils(context).getUserToken();
    }

    /**
     * This method will return the name for all the services.
     */
    private static String getName(Context context) {
        return new AppUtils(context).getUserName();
    }

    /**
     * This method will return the selected language for all the services.
     */
    private static String getAppLanguage(Context context) {
        return new AppUtils(context).getLanguage();
    }

    /**
     * This method will call the APIs for E15 bill inquiry, or for E15 payment when isPayment is set.
     */
    public static HttpResponse e15PaymentService(Context context, String iPin,
                                                 String pan, String uuid, String expiryDate, String payeeId,
                                                 String paymentInfo, String tranAmount, boolean isPayment) {
        HttpResponse response = null;
        try {
            HttpClient httpclient = getSSLHttpClient(context);
            String getURL;
            if (isPayment)
                getURL = postURL + "payment";
            else
                getURL = postURL + "getBill";
            HttpPost post = new HttpPost(getURL);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-Type", "application/json");
            post.setHeader("X-AUTH-TOKEN", getToken(context));
            post.setHeader("X-USERNAME", getName(context));
            post.setHeader("SOURCE-TYPE", "Android");
            JSONObject jobj = new JSONObject();
            jobj.accumulate("IPIN", iPin);
            jobj.accumulate("PAN", pan);
            jobj.accumulate("UUID", uuid);
            jobj.accumulate("applicationId",getApplicationID(context));
            jobj.accumulate("authenticationType",mAuthenticationType);
            jobj.accumulate("expDate", expiryDate);
            jobj.accumulate("mbr", getMbr(context));

            jobj.accumulate("payeeId", payeeId);
            jobj.accumulate("paymentInfo", paymentInfo);
            jobj.accumulate("tranDateTime", getTransactionTime());
            if (isPayment)
                jobj.accumulate("tranAmount", tranAmount);
            String json = jobj.toString();
            StringEntity se = new StringEntity(json);
            post.setEntity(se);
            response = httpclient.execute(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will call the APIs for special payment.
     */
    public static HttpResponse eTractionService(Context context, String iPin,
                                                String pan, String uuid, String expiryDate, String tranAmount, String ref_number) {
        HttpResponse response = null;
        try {
            HttpClient httpclient = getSSLHttpClient(context);
            String getURL;

            getURL = postURL + "specialPayment";
            HttpPost post = new HttpPost(getURL);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-Type", "application/json");
            post.setHeader("X-AUTH-TOKEN", getToken(context));
            post.setHeader("X-USERNAME", getName(context));
            post.setHeader("SOURCE-TYPE", "Android");
            JSONObject jobj = new JSONObject();
            jobj.accumulate("applicationId", getApplicationID(context));
            jobj.accumulate("tranDateTime", getTransactionTime());
            jobj.accumulate("UUID", uuid);
            jobj.accumulate("tranCurrency", "SDG");
            jobj.accumulate("tranAmount", tranAmount);
            jobj.accumulate("PAN", pan);
            jobj.accumulate("mbr", getMbr(context));
            jobj.accumulate("expDate", expiryDate);
            jobj.accumulate("IPIN", iPin);
            jobj.accumulate("fromAccountType", "00");
            jobj.accumulate("toAccountType", "00");
            jobj.accumulate("authenticationType", mAuthenticationType);
            jobj.accumulate("serviceProviderId", "0010010008");
            jobj.accumulate("reference_number", ref_number);
            String json = jobj.toString();
            StringEntity se = new StringEntity(json);
            post.setEntity(se);
            response = httpclient.execute(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will return the selected card details according to the Merchant
     */
    public static HttpResponse getMerchantCardDetails(Context context, String merchantId) {
        HttpResponse response = null;
        try {
            HttpClient httpclient = getSSLHttpClient(context);
            HttpGet get = new HttpGet(newPostURL + "merchant?merchantid=" + merchantId);
            get.setHeader("Accept", "application/json");
            get.setHeader("X-AUTH-TOKEN", getToken(context));
            get.setHeader("X-USERNAME", getName(context));
            get.setHeader("LOCALE", getAppLanguage(context));
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("merchantid", merchantId));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            response = httpclient.execute(get);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This method will send the FCM Key to server.
     */
    public HttpResponse fcmKeyToServer(Context context, String fcmKey) {
        HttpResponse response = null;
        try {
            HttpClient httpclient = getSSLHttpClient(context);
            HttpPut put = new HttpPut(newPostURL + "users/manage_push_notifications");
            put.setHeader("Accept", "application/json");
            put.setHeader("X-AUTH-TOKEN", getToken(context));
            put.setHeader("X-USERNAME", getName(context));
            put.setHeader("LOCALE", getAppLanguage(context));
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user[registration_id]", fcmKey));
            nameValuePairs.add(new BasicNameValuePair("user[device_type]", "android"));
            put.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            response = httpclient.execute(put);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
