/*
 * Stand-in for the phone's address book: a contacts provider under ContactsContract's authority
 * (com.android.contacts), seeded from stubs/phone/contacts.json (a name and a number each, written as
 * the phone keeps it). It answers the queries the app makes: the contacts (ContactList), a contact's
 * phone numbers (data/phones, by contact_id) and the name behind a number (phone_lookup/NUMBER,
 * ContactDaoImpl). Register it before the app runs:
 * `AddressBook book = Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);`
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AddressBook extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "display_name", "has_phone_number", "photo_uri", "contact_id", "data1"};
    /** The phone's contacts (name, number); a contact's _id is its place in this list, from 1. */
    public final List<JSONObject> contacts = new ArrayList<>();

    @Override
    public boolean onCreate() {
        try {
            JSONArray seed = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/phone/contacts.json")), StandardCharsets.UTF_8));
            for (int i = 0; i < seed.length(); i++) contacts.add(seed.getJSONObject(i));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<String> path = uri.getPathSegments();
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        List<Integer> ids = new ArrayList<>();
        for (int i = 1; i <= contacts.size(); i++) ids.add(i);
        // Any non-null order sorts by name and its text is ignored, unlike the real provider,
        // which applies it as an SQL ORDER BY.
        if (order != null) ids.sort(Comparator.comparing(id -> contacts.get(id - 1).optString("name")));
        for (int id : ids) {
            JSONObject contact = contacts.get(id - 1);
            String number = contact.optString("number");
            boolean match = path.get(0).equals("contacts")
                    || path.get(0).equals("data") && (args == null || args[0].equals(String.valueOf(id)))
                    || path.get(0).equals("phone_lookup") && digits(number).equals(digits(path.get(1)));
            if (!match) continue;
            cursor.newRow().add("_id", id).add("display_name", contact.optString("name")).add("has_phone_number", "1")
                    .add("photo_uri", null).add("contact_id", id).add("data1", number);
        }
        return cursor;
    }

    /** A number as the phone compares it: its digits and '+' only. */
    private static String digits(String number) {
        return number.replaceAll("[^+0-9]", "");
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
