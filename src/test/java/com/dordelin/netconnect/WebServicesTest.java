package com.dordelin.netconnect;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dordelin.algorithms.RSAEncrypt;
import com.dordelin.cma.R;
import com.dordelin.model.BalanceDetails;
import com.dordelin.model.CardTransfer;
import com.dordelin.model.User;
import com.dordelin.values.AppUtils;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import payhub.PayHubServer;

@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {
    @Rule
    public PayHubServer server = new PayHubServer();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signedInUserSeesBalancesMoveWithATransfer() throws Exception {
        signIn();
        assertEquals("5000.00", balance("6391750000000001", "2709", "1234").mBalance);

        String uuid = UUID.randomUUID().toString();
        CardTransfer transfer = new CardTransfer(context, "6391750000000001", "2709", "250.50", "6391750000000002",
                RSAEncrypt.getIPINBlock("1234", workingKey(), uuid), "00", "00", uuid, "cardTransfer");

        assertEquals("0", transfer.mResponseCode);
        assertEquals("4749.50", balance("6391750000000001", "2709", "1234").mBalance);
        assertEquals("1250.50", balance("6391750000000002", "2803", "4321").mBalance);
    }

    @Test
    public void wrongIpinAndWrongTokenAreRefused() throws Exception {
        signIn();
        BalanceDetails refused = balance("6391750000000001", "2709", "4321");
        assertEquals(55, refused.mResponseCode);
        assertEquals("Failed", refused.mResponseStatus);

        new AppUtils(context).setUserToken("not-the-token");
        assertEquals(401, WebServices.generateWorkingKey(context, "CMA-Mobile").getStatusLine().getStatusCode());
    }

    private void signIn() {
        User user = new User().doUserLogin(context, "ahmed", "secret123");
        assertEquals(200, user.mStatusCode);
        new AppUtils(context).setUserName(user.mUserName);
        new AppUtils(context).setUserToken(user.mAuthToken);
    }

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
