package com.dordelin.netconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.os.Parcel;

import com.dordelin.algorithms.RSAEncrypt;
import com.dordelin.cma.R;
import com.dordelin.model.BalanceDetails;
import com.dordelin.model.BillInquiry;
import com.dordelin.model.CardTransfer;
import com.dordelin.model.ChangeIPIN;
import com.dordelin.model.ChangePassword;
import com.dordelin.model.Favourite;
import com.dordelin.model.PanDetails;
import com.dordelin.model.User;
import com.dordelin.values.AppUtils;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.UUID;

import payhub.PayHubServer;

@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {
    /**
     * JUnit makes a new server for each test, starts it before the test and stops it after, so
     * balances and tokens changed by one test start from the seed again in the next.
     */
    @Rule
    public PayHubServer server = new PayHubServer();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signedInUserSeesBalancesMoveWithATransfer() throws Exception {
        signIn();
        assertEquals("5000.00", balance("6391750000000001", "2709", "1234").mBalance);

        // The same UUID goes into the IPIN block and into the request, because the server accepts
        // a block only when its decrypted text starts with that UUID.
        String uuid = UUID.randomUUID().toString();
        CardTransfer transfer = new CardTransfer(context, "6391750000000001", "2709", "250.50", "6391750000000002",
                RSAEncrypt.getIPINBlock("1234", workingKey(), uuid), "00", "00", uuid, "cardTransfer");

        assertEquals("0", transfer.mResponseCode);
        // Card 1 loses the 250.50, so 5000.00 - 250.50 = 4749.50, and card 2 gains it, so 1000.00
        // + 250.50 = 1250.50.
        assertEquals("4749.50", balance("6391750000000001", "2709", "1234").mBalance);
        assertEquals("1250.50", balance("6391750000000002", "2803", "4321").mBalance);
    }

    @Test
    public void wrongIpinAndWrongTokenAreRefused() throws Exception {
        signIn();
        // Card 1 is sent with card 2's IPIN, and the server refuses it with code 55.
        BalanceDetails refused = balance("6391750000000001", "2709", "4321");
        assertEquals(55, refused.mResponseCode);
        assertEquals("Failed", refused.mResponseStatus);
        // The refusal code must survive a Parcel round trip.
        Parcel parcel = Parcel.obtain();
        refused.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(55, BalanceDetails.CREATOR.createFromParcel(parcel).mResponseCode);

        // With a token the server does not hold, it answers 401 before handing out a key.
        new AppUtils(context).setUserToken("not-the-token");
        assertEquals(401, WebServices.generateWorkingKey(context, "CMA-Mobile").getStatusLine().getStatusCode());
    }

    @Test
    public void requestsThatFailOnTheNetworkComeBackAsFailuresNotAsTheLastReply() throws Exception {
        signIn();
        // Successful replies come first, so a failed request cannot pass by handing back one of
        // them.
        balance("6391750000000001", "2709", "1234");
        String uuid = UUID.randomUUID().toString();
        String ipin = RSAEncrypt.getIPINBlock("1234", workingKey(), uuid);
        new CardTransfer(context, "6391750000000001", "2709", "10", "6391750000000002", ipin, "00", "00", uuid, "cardTransfer");
        server.stop();

        assertThrows(RuntimeException.class, () -> new BalanceDetails(context, "6391750000000001", "2709", ipin, uuid));
        assertThrows(RuntimeException.class, () -> new CardTransfer(context, "6391750000000001", "2709", "10",
                "6391750000000002", ipin, "00", "00", uuid, "cardTransfer"));
        assertNull(new BillInquiry(context, "6391750000000001", "2709", ipin, "0010010002", "MPHONE=0912345678", uuid).mResponsecode);
        assertEquals(0, new User().doUserLogin(context, "ahmed", "secret123").mStatusCode);
        assertEquals(0, new User().doLogout(context).mStatusCode);
        assertEquals(0, new User().getUserDetails(context).mStatusCode);
        assertEquals(0, new ChangePassword().changePassword(context, "secret123", "secret1234", "secret1234").mStatusCode);
        assertNull(new ChangeIPIN().changePIN(context, "6391750000000001", "2709", ipin, ipin, uuid).mStatusCode);
        assertEquals(0, new PanDetails().getPanList(context).get(0).mStatusCode);
        ArrayList<Favourite> favourites = new Favourite().getFavouriteList(context, "phone");
        assertEquals(1, favourites.size());
        assertEquals(0, favourites.get(0).mStatusCode);
    }

    @Test
    public void profileTextOutsideAsciiReachesTheServerAsTyped() {
        signIn();
        // The non-ASCII values check that the app's request encoding and the server's UTF-8
        // decoding agree.
        assertEquals(200, new User().upDateDetails(context, null, "أحمد", "حسن", "1990-05-14", "الخرطوم",
                "0912345678", "ahmed@example.com").mStatusCode);
        User stored = new User().getUserDetails(context);
        assertEquals("أحمد حسن", stored.getUserName());
        assertEquals("الخرطوم", stored.mAddress);
    }

    private void signIn() {
        User user = new User().doUserLogin(context, "ahmed", "secret123");
        assertEquals(200, user.mStatusCode);
        new AppUtils(context).setUserName(user.mUserName);
        new AppUtils(context).setUserToken(user.mAuthToken);
    }

    /**
     * The server makes its RSA key pair once per JVM, so every call returns the same public key.
     */
    private String workingKey() throws Exception {
        JSONObject reply = new JSONObject(EntityUtils.toString(WebServices.generateWorkingKey(context,
                context.getString(R.string.app_application_id)).getEntity()));
        assertEquals("0", reply.getString("responseCode"));
        return reply.getString("pubKeyValue");
    }

    private BalanceDetails balance(String pan, String expiry, String ipin) throws Exception {
        String uuid = UUID.randomUUID().toString();
        return new BalanceDetails(context, pan, expiry, RSAEncrypt.getIPINBlock(ipin, workingKey(), uuid), uuid);
    }
}
