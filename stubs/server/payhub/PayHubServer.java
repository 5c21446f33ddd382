/*
 * Stand-in for the app's server, https://api.payhub.example:8443 (account API under /api/, card
 * switch under /ebs/), which cannot be reached here. It answers every call of
 * com.dordelin.netconnect.WebServices over TLS with the key store stubs/server.p12 (the app trusts
 * its certificate through res/raw/star_e_transactions_sd_com), working from each request and its
 * own state: users, cards, saved cards, favourites, bills and each user's transactions, kept in
 * memory and seeded from stubs/server/seed.json. It binds to the address that api.payhub.example
 * resolves to in this JVM (stubs/hosts through -Djdk.net.hosts.file), port 8443.
 * Tests: `@Rule public PayHubServer server = new PayHubServer();` (started before each test, stopped
 * after); elsewhere: `PayHubServer s = PayHubServer.start(); ... s.stop();`.
 */
package payhub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PayHubServer extends ExternalResource {
    public static final String HOST = "api.payhub.example";
    public static final int PORT = 8443;
    private static final String BASE = "https://" + HOST + ":" + PORT;
    private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+3:00");
    /** Request keys copied into every card-switch reply (never the IPIN blocks). */
    private static final String[] ECHO = {"applicationId", "UUID", "PAN", "expDate", "mbr", "authenticationType",
            "tranCurrency", "tranAmount", "toCard", "payeeId", "paymentInfo", "fromAccountType", "toAccountType",
            "voucherNumber", "serviceProviderId", "reference_number", "requestType"};
    private static KeyPair sKeys;

    private final SecureRandom mRandom = new SecureRandom();
    private HttpsServer mServer;
    private final JSONObject mCards = new JSONObject(), mUsers = new JSONObject(), mBillers = new JSONObject();
    private JSONObject mSeed;
    private final Map<String, byte[]> mAvatars = new HashMap<>();
    private final List<JSONObject> mRecords = new ArrayList<>();
    private int mNextId = 100;
    private long mNextRef = 100000;

    /** Starts a server with fresh seed data; stop() ends it. */
    public static PayHubServer start() throws Exception {
        PayHubServer s = new PayHubServer();
        s.before();
        return s;
    }

    public void stop() {
        after();
    }

    @Override
    protected void before() throws Exception {
        mSeed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        for (JSONObject c : list(mSeed, "cards")) mCards.put(c.getString("pan"), c);
        for (JSONObject b : list(mSeed, "billers")) mBillers.put(b.getString("payee_id"), b);
        for (JSONObject u : list(mSeed, "users")) {
            u.put("favourites", new JSONArray());
            mUsers.put(u.getString("username"), u);
        }
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/server.p12")) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    @Override
    protected void after() {
        if (mServer != null) mServer.stop(0);
        mServer = null;
    }

    private static synchronized KeyPair keys() throws Exception {
        if (sKeys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            sKeys = generator.generateKeyPair();
        }
        return sKeys;
    }

    // ---- HTTP ----

    private void handle(HttpExchange x) throws IOException {
        int status = 500;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        try {
            String path = x.getRequestURI().getPath();
            byte[] in = x.getRequestBody().readAllBytes();
            Object[] reply;
            synchronized (this) {
                if (path.startsWith("/avatars/") && mAvatars.containsKey(path.substring(9))) {
                    reply = new Object[]{200, mAvatars.get(path.substring(9))};
                    type = "image/jpeg";
                } else if (path.startsWith("/ebs/")) {
                    reply = ebs(x, path.substring(5), new JSONObject(new String(in, StandardCharsets.ISO_8859_1)));
                } else if (path.startsWith("/api/")) {
                    reply = api(x, path.substring(5), in);
                } else {
                    reply = message(404, "Not found");
                }
            }
            status = (Integer) reply[0];
            bytes = reply[1] instanceof byte[] ? (byte[]) reply[1] : reply[1].toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            bytes = ("{\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Object[] message(int status, String message) throws JSONException {
        return new Object[]{status, new JSONObject().put("message", message)};
    }

    /** The signed-in user the request's X-USERNAME and X-AUTH-TOKEN name, or null. */
    private JSONObject caller(HttpExchange x) throws JSONException {
        JSONObject user = mUsers.optJSONObject(String.valueOf(x.getRequestHeaders().getFirst("X-USERNAME")));
        String token = x.getRequestHeaders().getFirst("X-AUTH-TOKEN");
        return user != null && user.has("token") && user.getString("token").equals(token) ? user : null;
    }

    // ---- Account API (/api/) ----

    private Object[] api(HttpExchange x, String path, byte[] in) throws Exception {
        String method = x.getRequestMethod();
        String contentType = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        Map<String, List<Object>> form = contentType.startsWith("multipart/") ? multipart(in, contentType)
                : decode(new String(in, StandardCharsets.ISO_8859_1));
        form.putAll(decode(x.getRequestURI().getRawQuery()));
        if (method.equals("POST") && path.equals("users")) return register(form);
        if (method.equals("POST") && path.equals("users/sign_in")) {
            JSONObject user = mUsers.optJSONObject(text(form, "user[username]"));
            if (user == null || !user.getString("password").equals(text(form, "user[password]")))
                return message(401, "Invalid username or password.");
            user.put("token", hex(20));
            return new Object[]{200, profile(user)};
        }
        if (method.equals("POST") && path.equals("users/password")) {
            for (JSONObject user : users())
                if (user.getString("email").equalsIgnoreCase(text(form, "user[email]")))
                    return message(200, "You will receive an email with instructions on how to reset your password in a few minutes.");
            return message(404, "Email not found");
        }
        JSONObject user = caller(x);
        if (user == null)
            return new Object[]{401, new JSONObject().put("errors", "Invalid authentication token").put("message", "Invalid authentication token")};
        String[] parts = path.split("/");
        switch (method + " " + parts[0] + (parts.length > 1 && !parts[0].equals("users") ? "/id" : parts.length > 1 ? "/" + parts[1] : "")) {
            case "GET users":
                return new Object[]{200, new JSONObject().put("user", profile(user))};
            case "PUT users":
                if (!user.getString("password").equals(text(form, "user[current_password]")))
                    return message(422, "Current password is invalid");
                if (text(form, "user[password]").isEmpty() || !text(form, "user[password]").equals(text(form, "user[password_confirmation]")))
                    return message(422, "Password confirmation doesn't match Password");
                user.put("password", text(form, "user[password]"));
                return message(200, "Password changed successfully");
            case "GET users/sign_out":
                user.remove("token");
                return message(200, "Signed out successfully");
            case "PUT users/update":
                for (String key : new String[]{"first_name", "last_name", "dob", "address", "mobile_number", "email"})
                    if (form.containsKey("user[" + key + "]")) user.put(key, text(form, "user[" + key + "]"));
                if (form.containsKey("user[avatar]")) mAvatars.put(user.getString("username") + ".jpg", (byte[]) form.get("user[avatar]").get(0));
                return message(200, "Profile updated successfully");
            case "PUT users/manage_push_notifications":
                user.put("registration_id", text(form, "user[registration_id]"));
                return message(200, "Push notification settings saved");
            case "GET pans":
                return new Object[]{200, user.getJSONArray("pans")};
            case "POST pans":
                for (int i = 0; i < form.getOrDefault("pan[][number]", new ArrayList<>()).size(); i++) {
                    JSONObject pan = new JSONObject().put("id", mNextId++);
                    user.getJSONArray("pans").put(pan);
                    savePan(user, pan, form, "pan[][%s]", i);
                }
                return message(200, "Card added successfully");
            case "PUT pans/id":
            case "DELETE pans/id":
            case "PUT favourites/id":
            case "DELETE favourites/id":
                JSONArray items = user.getJSONArray(parts[0]);
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (!String.valueOf(item.getInt("id")).equals(parts[1])) continue;
                    if (method.equals("DELETE")) items.remove(i);
                    else if (parts[0].equals("pans")) savePan(user, item, form, "pan[%s]", 0);
                    else saveFavourite(item, form);
                    return message(200, (parts[0].equals("pans") ? "Card " : "Favourite ") + (method.equals("DELETE") ? "deleted" : "updated") + " successfully");
                }
                return message(404, "Not found");
            case "GET favourites":
                JSONArray favourites = new JSONArray();
                String type = text(form, "type");
                for (JSONObject f : list(user, "favourites"))
                    if (type.isEmpty() || type.equals(f.getString("fav_type"))) favourites.put(f);
                return new Object[]{200, new JSONObject().put("favourites", favourites)};
            case "POST favourites":
                JSONObject favourite = new JSONObject().put("id", mNextId++);
                saveFavourite(favourite, form);
                user.getJSONArray("favourites").put(favourite);
                return message(200, "Favourite added successfully");
            case "POST contact":
                JSONArray found = new JSONArray();
                for (JSONObject other : users())
                    if (other != user && form.getOrDefault("mobile_numbers[]", new ArrayList<>()).contains(other.getString("mobile_number")))
                        found.put(new JSONObject().put("avatar_medium_url", avatarUrl(other)).put("first_name", other.getString("first_name"))
                                .put("middle_name", other.getString("middle_name")).put("last_name", other.getString("last_name"))
                                .put("address", other.getString("address")).put("mobile_number", other.getString("mobile_number"))
                                .put("pan", other.getString("pan")));
                return new Object[]{200, new JSONObject().put("users", found)};
            case "GET merchant":
                for (JSONObject m : list(mSeed, "merchants"))
                    if (m.getString("merchant_id").equals(text(form, "merchantid")))
                        return new Object[]{200, new JSONObject().put("merchant_id", m.getString("merchant_id"))
                                .put("name", m.getString("name")).put("pan", m.getString("card"))};
                return message(404, "Merchant not found");
            case "GET statement_with_type":
                return new Object[]{200, statement(user, form)};
            default:
                return message(404, "Not found");
        }
    }

    private Object[] register(Map<String, List<Object>> form) throws JSONException {
        String name = text(form, "user[username]");
        if (name.isEmpty() || mUsers.has(name)) return message(422, "Username has already been taken or is blank");
        if (text(form, "user[password]").isEmpty() || !text(form, "user[password]").equals(text(form, "user[password_confirmation]")))
            return message(422, "Password confirmation doesn't match Password");
        JSONObject user = new JSONObject().put("username", name).put("middle_name", "").put("pans", new JSONArray())
                .put("favourites", new JSONArray());
        for (String key : new String[]{"email", "password", "first_name", "last_name", "dob", "address", "mobile_number", "pan", "agent_code"})
            user.put(key, text(form, "user[" + key + "]"));
        user.put("pan_expiry_date", text(form, "user[expiry_date]"));
        mUsers.put(name, user);
        return message(200, "You have registered successfully. Please sign in.");
    }

    private JSONObject profile(JSONObject user) throws JSONException {
        JSONObject p = new JSONObject();
        for (String key : new String[]{"username", "email", "first_name", "middle_name", "last_name", "dob", "address",
                "mobile_number", "pan", "pan_expiry_date", "pans"})
            p.put(key, user.get(key));
        return p.put("avatar_large_url", avatarUrl(user)).put("authentication_token", user.optString("token"));
    }

    private String avatarUrl(JSONObject user) throws JSONException {
        String file = user.getString("username") + ".jpg";
        return mAvatars.containsKey(file) ? BASE + "/avatars/" + file : "";
    }

    private void savePan(JSONObject user, JSONObject pan, Map<String, List<Object>> form, String key, int i) throws JSONException {
        pan.put("number", text(form, String.format(key, "number"), i)).put("name", text(form, String.format(key, "name"), i))
                .put("type", text(form, String.format(key, "card_type"), i))
                // The card form sends MM/YY; saved cards keep YYMM, as the cards and the seed do.
                .put("pan_expiry_date", text(form, String.format(key, "expiry_date"), i).replaceAll("^(\\d\\d)/(\\d\\d)$", "$2$1"))
                .put("primary", Boolean.parseBoolean(text(form, String.format(key, "primary"), i)));
        if (pan.getBoolean("primary"))
            for (JSONObject other : list(user, "pans")) other.put("primary", other == pan);
    }

    private static void saveFavourite(JSONObject favourite, Map<String, List<Object>> form) throws JSONException {
        favourite.put("number", text(form, "favourite[number]")).put("name", text(form, "favourite[name]"))
                .put("fav_type", text(form, "favourite[fav_type]"));
    }

    /** The user's own transactions (debit) or the transfers paid to their cards (credit), newest first. */
    private JSONArray statement(JSONObject user, Map<String, List<Object>> form) throws JSONException, ParseException {
        String who = text(form, "statement_type").equals("credit") ? "credit" : "owner";
        String type = text(form, "type");
        long from = day(text(form, "start_date"), 0), to = day(text(form, "end_date"), 1);
        int perPage = Integer.parseInt(text(form, "per_page").isEmpty() ? "20" : text(form, "per_page"));
        int skip = (Math.max(1, Integer.parseInt(text(form, "page").isEmpty() ? "1" : text(form, "page"))) - 1) * perPage;
        JSONArray rows = new JSONArray();
        for (int i = mRecords.size() - 1; i >= 0 && rows.length() < perPage; i--) {
            JSONObject r = mRecords.get(i);
            if (r.optString(who).equals(user.getString("username")) && r.getLong("time") >= from && r.getLong("time") < to
                    && (type.isEmpty() || type.equals(r.getJSONObject("row").getString("webservice"))) && skip-- <= 0)
                rows.put(r.getJSONObject("row"));
        }
        return rows;
    }

    /** Start of the given day (dd-MM-yyyy or yyyy-MM-dd) plus extraDays; no date means no bound. */
    private static long day(String date, int extraDays) throws ParseException {
        if (date.isEmpty()) return extraDays == 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
        SimpleDateFormat f = new SimpleDateFormat(date.indexOf('-') == 4 ? "yyyy-MM-dd" : "dd-MM-yyyy", Locale.US);
        f.setTimeZone(ZONE);
        return f.parse(date.replace('/', '-')).getTime() + extraDays * 86400000L;
    }

    // ---- Card switch (/ebs/) ----

    private Object[] ebs(HttpExchange x, String op, JSONObject q) throws Exception {
        JSONObject r = new JSONObject();
        for (String key : ECHO) if (q.has(key)) r.put(key, q.get(key));
        SimpleDateFormat time = new SimpleDateFormat("ddMMyyHHmmss", Locale.US);
        time.setTimeZone(ZONE);
        r.put("tranDateTime", time.format(System.currentTimeMillis())).put("acqTranFee", "0.00").put("issuerTranFee", "0.00")
                .put("tranFee", "0.00").put("accountCurrency", "SDG");
        JSONObject user = caller(x);
        if (user == null) return new Object[]{401, fail(r, "401", "Invalid authentication token")};
        if (op.equals("getPublicKey"))
            return new Object[]{200, ok(r.put("pubKeyValue", Base64.getEncoder().encodeToString(keys().getPublic().getEncoded())))};
        JSONObject card = mCards.optJSONObject(q.optString("PAN"));
        if (card == null) return new Object[]{200, fail(r, "14", "Invalid card number")};
        if (!card.getString("expiry").equals(q.optString("expDate"))) return new Object[]{200, fail(r, "54", "Wrong expiry date")};
        if (!card.getString("ipin").equals(pin(q, "IPIN"))) return new Object[]{200, fail(r, "55", "Incorrect IPIN")};
        r.put("fromAccount", card.getString("account"));
        switch (op) {
            case "getBalance":
                return new Object[]{200, ok(r.put("balance", new JSONObject().put("available", card.getString("balance"))
                        .put("leger", card.getString("balance"))))};
            case "changeIPin":
                String newPin = pin(q, "newIPIN");
                if (newPin == null || newPin.isEmpty()) return new Object[]{200, fail(r, "12", "Invalid new IPIN")};
                card.put("ipin", newPin);
                return new Object[]{200, ok(r).put("responseMessage", "IPIN changed successfully")};
            case "getBill":
                return new Object[]{200, bill(user, q, r, null)};
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(q.optString("tranAmount")).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) return new Object[]{200, fail(r, "13", "Invalid amount")};
        if (new BigDecimal(card.getString("balance")).compareTo(amount) < 0) return new Object[]{200, fail(r, "51", "Insufficient funds")};
        switch (op) {
            case "doCardTransfer":
                JSONObject to = mCards.optJSONObject(q.optString("toCard"));
                if (to == null) return new Object[]{200, fail(r, "14", "Invalid to card number")};
                r.put("toAccount", to.getString("account")).put("reference_number", String.valueOf(mNextRef++));
                String ws = q.optString("requestType").equals("sahlhGo") ? "SahlhGo" : q.optString("requestType").equals("sahlhPay") ? "SahlhPay" : "card_transfer";
                JSONObject receiver = owner(to.getString("pan"));
                String receiverName = receiver == null ? "" : name(receiver);
                for (JSONObject m : list(mSeed, "merchants"))
                    if (m.getString("card").equals(to.getString("pan"))) {
                        r.put("merchantcode", m.getString("merchant_id")).put("merchantName", m.getString("name"));
                        receiverName = m.getString("name");
                    }
                move(card, amount.negate());
                move(to, amount);
                return new Object[]{200, record(user, ws, ok(r), receiverName, receiver)};
            case "payment":
                return new Object[]{200, bill(user, q, r, amount)};
            case "generateVoucher":
                move(card, amount.negate());
                return new Object[]{200, record(user, "generate_voucher", ok(r.put("voucherCode", digits(10))), "", null)};
            case "specialPayment":
                move(card, amount.negate());
                return new Object[]{200, ok(r.put("reference_number", q.optString("reference_number", String.valueOf(mNextRef++))))};
            default:
                return new Object[]{404, fail(r, "12", "Invalid transaction")};
        }
    }

    /** A bill inquiry (amount null) or payment for the request's payee and paymentInfo. */
    private JSONObject bill(JSONObject user, JSONObject q, JSONObject r, BigDecimal amount) throws JSONException {
        JSONObject biller = mBillers.optJSONObject(q.optString("payeeId"));
        if (biller == null) return fail(r, "12", "Invalid payee");
        String kind = biller.getString("kind");
        String[] info = q.optString("paymentInfo").split("/");
        String first = info[0].substring(info[0].indexOf('=') + 1);
        JSONObject billInfo = new JSONObject();
        JSONObject account = null;
        switch (kind) {
            case "bill_payment":
                account = find("bills", "number", first, "payee_id", biller.getString("payee_id"));
                if (account == null) return fail(r, "12", "Invalid subscriber number");
                BigDecimal billed = new BigDecimal(account.getString("billed"));
                if (amount != null) account.put("billed", billed = billed.subtract(amount).max(BigDecimal.ZERO).setScale(2));
                billInfo.put("billedAmount", billed.toPlainString()).put("unbilledAmount", account.getString("unbilled"))
                        .put("total", billed.add(new BigDecimal(account.getString("unbilled"))).toPlainString())
                        .put("lastInvoiceDate", account.getString("last_invoice"));
                break;
            case "nec":
                account = find("meters", "number", first, null, null);
                if (account == null) return fail(r, "12", "Invalid meter number");
                billInfo.put("meterNumber", first).put("customerName", account.getString("customer")).put("accountNo", account.getString("account"));
                if (amount == null) break;
                BigDecimal fees = new BigDecimal(biller.getString("meter_fees")).add(new BigDecimal(biller.getString("water_fees")));
                if (amount.compareTo(fees) <= 0) return fail(r, "13", "Amount does not cover the fees");
                billInfo.put("meterFees", biller.getString("meter_fees")).put("waterFees", biller.getString("water_fees"))
                        .put("netAmount", amount.subtract(fees).toPlainString())
                        .put("unitsInKWh", amount.subtract(fees).divide(new BigDecimal(biller.getString("tariff")), 2, RoundingMode.DOWN).toPlainString())
                        .put("token", digits(20)).put("opertorMessage", "Enter the token on your meter");
                break;
            case "customs":
                account = find("declarations", "bank_code", first, null, null);
                if (account == null) return fail(r, "12", "Invalid bank code");
                BigDecimal due = new BigDecimal(account.getString("amount"));
                if (amount != null) account.put("amount", due = due.subtract(amount).max(BigDecimal.ZERO).setScale(2));
                billInfo.put("BankCode", first).put("DeclarantName", account.getString("declarant_name"))
                        .put("DeclarantNumber", account.getString("declarant_number")).put("Dec.No", account.getString("dec_no"))
                        .put("totalAmount", due.toPlainString())
                        .put("PayerName", account.getString("declarant_name")).put("TotalAmount", due.toPlainString()); // as E15DetailsActivity reads
                if (amount != null) billInfo.put("E-15ReceiptNumber", String.valueOf(mNextRef++));
                break;
            case "mohe":
            case "mohe_arab":
                account = kind.equals("mohe") ? find("students", "seat", first, null, null) : new JSONObject().put("arabic_name", first).put("english_name", first);
                if (account == null) return fail(r, "12", "Invalid seat number");
                billInfo.put("arabicName", account.getString("arabic_name")).put("englishName", account.getString("english_name"));
                if (amount != null) billInfo.put("receiptNo", String.valueOf(mNextRef++)).put("formNo", digits(8));
                break;
        }
        r.put("billInfo", billInfo);
        if (amount == null) {
            // An inquiry pays nothing; the statement's detail screen reads tranAmount of every row.
            JSONObject row = new JSONObject(r.toString()).put("tranAmount", "0.00");
            for (Iterator<String> k = billInfo.keys(); k.hasNext(); ) {
                String key = k.next();
                row.put(key, billInfo.get(key));
            }
            record(user, "bill_inquiry", ok(row), "", null);
            return ok(r);
        }
        move(mCards.getJSONObject(q.getString("PAN")), amount.negate());
        return record(user, kind, ok(r), biller.getString("name"), null);
    }

    /** Keeps a copy of an approved reply as a statement row of the user (and of the receiver, for transfers). */
    private JSONObject record(JSONObject user, String webservice, JSONObject reply, String receiverName, JSONObject receiver) throws JSONException {
        JSONObject row = new JSONObject(reply.toString()).put("webservice", webservice)
                .put("requestType", reply.optString("requestType", webservice)).put("senderName", name(user)).put("recieverName", receiverName);
        mRecords.add(new JSONObject().put("owner", user.getString("username")).put("time", System.currentTimeMillis()).put("row", row)
                .put("credit", receiver == null ? "" : receiver.getString("username")));
        return reply;
    }

    private static JSONObject ok(JSONObject r) throws JSONException {
        return r.put("responseCode", "0").put("responseMessage", "Approval").put("responseStatus", "Successful");
    }

    /** A refusal; it still carries every key the app's models read (they give up at the first missing one). */
    private static JSONObject fail(JSONObject r, String code, String message) throws JSONException {
        for (String key : new String[]{"fromAccount", "toAccount", "reference_number", "voucherCode"})
            if (!r.has(key)) r.put(key, "");
        if (!r.has("billInfo")) r.put("billInfo", new JSONObject());
        return r.put("balance", new JSONObject().put("available", "").put("leger", ""))
                .put("responseCode", code).put("responseMessage", message).put("responseStatus", "Failed");
    }

    /** The PIN in an IPIN block: RSA-decrypted, after the request's UUID (see RSAEncrypt.getIPINBlock); null if not so. */
    private static String pin(JSONObject q, String key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys().getPrivate());
            String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(q.getString(key))), StandardCharsets.UTF_8);
            return plain.startsWith(q.getString("UUID")) ? plain.substring(q.getString("UUID").length()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static void move(JSONObject card, BigDecimal amount) throws JSONException {
        card.put("balance", new BigDecimal(card.getString("balance")).add(amount).setScale(2).toPlainString());
    }

    /** The user who holds the card as their own or among their saved cards. */
    private JSONObject owner(String pan) throws JSONException {
        for (JSONObject user : users()) {
            if (user.getString("pan").equals(pan)) return user;
            for (JSONObject p : list(user, "pans")) if (p.getString("number").equals(pan)) return user;
        }
        return null;
    }

    private JSONObject find(String table, String key, String value, String key2, String value2) throws JSONException {
        for (JSONObject o : list(mSeed, table))
            if (o.getString(key).equals(value) && (key2 == null || o.getString(key2).equals(value2))) return o;
        return null;
    }

    private static String name(JSONObject user) throws JSONException {
        return user.getString("first_name") + " " + user.getString("last_name");
    }

    private List<JSONObject> users() throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        for (Iterator<String> k = mUsers.keys(); k.hasNext(); ) all.add(mUsers.getJSONObject(k.next()));
        return all;
    }

    private static List<JSONObject> list(JSONObject o, String key) throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        JSONArray a = o.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) all.add(a.getJSONObject(i));
        return all;
    }

    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        while (s.length() < n) s.append(mRandom.nextInt(10));
        return s.toString();
    }

    private String hex(int bytes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes; i++) s.append(String.format("%02x", mRandom.nextInt(256)));
        return s.toString();
    }

    // ---- Request bodies ----

    private static String text(Map<String, List<Object>> form, String key) {
        return text(form, key, 0);
    }

    private static String text(Map<String, List<Object>> form, String key, int i) {
        List<Object> values = form.get(key);
        if (values == null || values.size() <= i) return "";
        Object v = values.get(i);
        return v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8) : (String) v;
    }

    /** application/x-www-form-urlencoded pairs (also query strings), in order, repeated keys kept. */
    private static Map<String, List<Object>> decode(String body) {
        Map<String, List<Object>> form = new HashMap<>();
        if (body == null || body.isEmpty()) return form;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return form;
    }

    /** multipart/form-data parts by name, each as its raw bytes. */
    private static Map<String, List<Object>> multipart(byte[] body, String contentType) {
        Map<String, List<Object>> form = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            form.computeIfAbsent(name, k -> new ArrayList<>()).add(value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return form;
    }
}
