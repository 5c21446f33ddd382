package com.dordelin.cma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.adapter.MinistatementListAdapter;
import com.dordelin.algorithms.RSAEncrypt;
import com.dordelin.model.BillPayment;
import com.dordelin.model.CardTransfer;
import com.dordelin.model.MiniStatement;
import com.dordelin.model.User;
import com.dordelin.netconnect.WebServices;
import com.dordelin.values.AppUtils;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import payhub.PayHubServer;

@RunWith(RobolectricTestRunner.class)
public class MinistatementTest {
    @Rule
    public PayHubServer server = new PayHubServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every transaction in these tests is drawn from this card.
     */
    private static final String PAN = "6391750000000001", EXP = "2709";

    @Before
    public void signIn() {
        // Runs before each test, so every request it makes carries a valid token.
        User user = new User().doUserLogin(context, "ahmed", "secret123");
        new AppUtils(context).setUserName(user.mUserName);
        new AppUtils(context).setUserToken(user.mAuthToken);
    }

    @Test
    public void statementListsTransferAndBillPaymentAndOpensTheirDetails() throws Exception {
        CardTransfer transfer = transfer();
        String uuid = UUID.randomUUID().toString();
        // The same uuid goes into the IPIN block and into the request.
        BillPayment payment = new BillPayment(context, PAN, EXP, "40.00", ipin(uuid), "0010010004", "MPHONE=0912345678", "00", uuid);

        // Type 0, from yesterday to tomorrow, so today's transfer falls inside the range.
        MinistatementPinEnteringActivity screen = statement(0, -1, 1);
        assertEquals("Card Transfer\n" + shown(transfer.mTransactionDate), row(screen));
        MinistatementActivity details = open(screen);
        assertEquals("Card Transfer", text(details, R.id.success_head));
        assertTrue(text(details, R.id.voucher_number).startsWith("250.50"));
        assertTrue(rows(details).contains("To Card 6391750000000002"));

        // Type 1 must list only the bill payment, and row() asserts that it is the single entry.
        screen = statement(1, -1, 1);
        assertEquals("Bill Payment\n" + shown(payment.mTransactionDate), row(screen));
        details = open(screen);
        assertTrue(text(details, R.id.voucher_number).startsWith("40.00"));
        assertTrue(rows(details).contains("Phone Number 0912345678"));
        assertTrue(rows(details).contains("Operator Zain"));
    }

    @Test
    public void higherEducationRowShowsCourseAdmissionAndPhone() throws Exception {
        String uuid = UUID.randomUUID().toString();
        new BillPayment(context, PAN, EXP, "60.00", ipin(uuid), "0010030004",
                "STUDNAME=Omer Khalid/STUDPHONE=0912345678/COURSEID=3/FORMKIND=1", "00", uuid);
        // Type 7 is expected to list the higher education payment made just above.
        String rows = rows(open(statement(7, -1, 1)));
        // The rows are the assertion message, so a failure prints what was shown.
        assertTrue(rows, rows.contains("Student Phone 0912345678") && rows.contains("Course Id Arab Certificate")
                && rows.contains("Admission Type Special"));
    }

    @Test
    public void emptyRangeShowsNoItemsFound() throws Exception {
        transfer();
        // 40 to 30 days ago holds no transactions, because the only one was made today.
        MinistatementPinEnteringActivity screen = statement(0, -40, -30);
        assertEquals(context.getString(R.string.no_items_found), text(screen, R.id.statement_message));
        assertEquals(View.GONE, screen.findViewById(R.id.ministatement_list).getVisibility());
    }

    @Test
    public void shareHandsTheDetailsToTheShareOptions() throws Exception {
        transfer();
        MinistatementActivity details = open(statement(0, -1, 1));
        details.findViewById(R.id.share_button).performClick();
        GridView options = (GridView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        // Option 3 is expected to start the share chooser; the text sits in the send intent
        // wrapped in EXTRA_INTENT.
        options.performItemClick(null, 3, 3);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Card Transfer\n") && text.contains("250.50") && text.contains("6391750000000002"));
    }

    @Test
    public void detailsWriteNoCardNumberToTheLog() throws Exception {
        transfer();
        MinistatementPinEnteringActivity screen = statement(0, -1, 1);
        // Cleared once the list is loaded, so the check covers only opening the details, whose
        // rows do show the number.
        ShadowLog.clear();
        assertTrue(rows(open(screen)).contains("6391750000000002"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("6391750000000002"));
    }

    @Test
    public void aRowWhoseDateComesInAnotherFormShowsItAsItCame() {
        MiniStatement entry = new MiniStatement();
        entry.mWebserviceValue = "Card Transfer";
        entry.mTransactionDate = "13/12/2026 10:30";
        ArrayList<MiniStatement> entries = new ArrayList<MiniStatement>();
        entries.add(entry);
        View row = new MinistatementListAdapter(context, entries).getView(0, null, new ListView(context));
        assertEquals("13/12/2026 10:30", text(row, R.id.mTransactionDate));
    }

    private CardTransfer transfer() throws Exception {
        String uuid = UUID.randomUUID().toString();
        return new CardTransfer(context, PAN, EXP, "250.50", "6391750000000002", ipin(uuid), "00", "00", uuid, "cardTransfer");
    }

    private String ipin(String uuid) throws Exception {
        // Fetches the server's public key for each IPIN block.
        String key = new JSONObject(EntityUtils.toString(WebServices.generateWorkingKey(context,
                context.getString(R.string.app_application_id)).getEntity())).getString("pubKeyValue");
        // The IPIN is always "1234", encrypted with that key and the request's uuid.
        return RSAEncrypt.getIPINBlock("1234", key, uuid);
    }

    /** The mini statement screen from Home's tile, after asking for a type between two days from today. */
    private MinistatementPinEnteringActivity statement(int type, int fromDay, int toDay) throws Exception {
        Intent intent = new Intent(context, MinistatementPinEnteringActivity.class)
                .putExtra("FROM_CLASS", context.getString(R.string.class_label_ministatement));
        MinistatementPinEnteringActivity screen = Robolectric.buildActivity(MinistatementPinEnteringActivity.class, intent).setup().get();
        ((Spinner) screen.findViewById(R.id.history_type_spinner)).setSelection(type);
        pickDay(screen, R.id.start_date_text, fromDay);
        pickDay(screen, R.id.end_date_text, toDay);
        screen.findViewById(R.id.submit_button).performClick();
        // The request runs off the main thread. This polls at most 500 times, 20 ms apart (about
        // 10 s), idling the looper so its result reaches the screen.
        for (int i = 0; i < 500 && screen.findViewById(R.id.linlaHeaderProgress).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    private void pickDay(MinistatementPinEnteringActivity screen, int field, int days) {
        screen.findViewById(field).performClick();
        Calendar day = Calendar.getInstance();
        // Offset from today; a negative value goes back in time.
        day.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the date-set callback fills the field before the next pick.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(String tranDateTime) throws Exception {
        // Turns the server's ddMMyyHHmmss time into the row's text: hh is a 12-hour clock with an
        // AM/PM marker, and both formats use the default locale.
        return new SimpleDateFormat("dd-MMM-yyyy, hh:mm a").format(new SimpleDateFormat("ddMMyyHHmmss").parse(tranDateTime));
    }

    /** The single row of the statement list, name and date. */
    private static String row(MinistatementPinEnteringActivity screen) {
        ListView list = screen.findViewById(R.id.ministatement_list);
        // Exactly one row, so an extra or missing transaction fails here.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        return text(row, R.id.mTransactionName) + "\n" + text(row, R.id.mTransactionDate);
    }

    private MinistatementActivity open(MinistatementPinEnteringActivity screen) {
        ListView list = screen.findViewById(R.id.ministatement_list);
        list.performItemClick(null, 0, 0);
        return Screens.next(screen, MinistatementActivity.class);
    }

    /** The detail rows as "label value" lines. */
    private static String rows(MinistatementActivity details) {
        ListView list = details.findViewById(R.id.stmt_detail_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(text(row, R.id.item_head)).append(' ').append(text(row, R.id.item_value)).append('\n');
        }
        return rows.toString();
    }

    private static String text(Object parent, int id) {
        // Accepts either a row View or an Activity.
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
