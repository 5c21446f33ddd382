package com.dordelin.cma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.model.GridItem;
import com.dordelin.model.User;
import com.dordelin.values.AppUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import payhub.PayHubServer;

/** Corporate payments from the grid's cells through the stand-in to their receipts. */
@RunWith(RobolectricTestRunner.class)
public class CorporatePaymentsTest {
    /**
     * A new server for each test, so amounts and balances do not carry over between tests.
     */
    @Rule
    public PayHubServer server = new PayHubServer();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Unlike the card tests, requests run on real background threads here, so await polls until
     * they finish.
     */
    @Before
    public void signIn() {
        AppBackGroundSessionHandler.mSessionPopUp = null; // another test's PIN popup would hold the results back
        User user = new User().doUserLogin(context, "ahmed", "secret123");
        AppUtils utils = new AppUtils(context);
        utils.setUserName(user.mUserName);
        utils.setUserToken(user.mAuthToken);
        utils.setUserPan("6391750000000001");
        utils.setUserExpiryDate("2709");
    }

    @Test
    public void customsPaymentShowsTheDeclarationOnTheReceipt() {
        Activity screen = cell(0);
        type(screen, R.id.bank_code_edit, "778812");
        type(screen, R.id.transaction_amount_edit, "500");
        type(screen, R.id.ipin_edit, "1234");
        screen.findViewById(R.id.submit_button).performClick();
        // The fixed screen is started for a result. Reading it from the plain start list would
        // give null.
        Activity fixed = next(screen, true);
        assertEquals("778812", text(fixed, R.id.fixed_bank_code_editText));
        fixed.findViewById(R.id.fixed_confirm_button).performClick();
        // The confirmation's result is delivered by hand, since nothing in the test returns it to
        // the caller.
        shadowOf(screen).receiveResult(fixed.getIntent(), Activity.RESULT_OK, null);
        await(screen);

        Activity receipt = next(screen, false);
        assertEquals("500 " + context.getString(R.string.currency_code_label), text(receipt, R.id.voucher_number));
        // Receipt rows 1 to 5 hold the entered code, the card, then the values the server returns.
        assertEquals("778812|6391750000000001|Nile Traders|4471|100000", rows(receipt, 1, 5));
    }

    @Test
    public void higherEducationPaymentShowsTheStudentOnTheReceipt() {
        Activity screen = cell(1);
        type(screen, R.id.seat_number_edit, "123456");
        ((Spinner) screen.findViewById(R.id.course_id_spinner)).setSelection(2);
        ((Spinner) screen.findViewById(R.id.form_kind_spinner)).setSelection(1);
        type(screen, R.id.transaction_amount_edit, "300");
        type(screen, R.id.ipin_edit, "1234");
        screen.findViewById(R.id.submit_button).performClick();
        await(screen);

        Activity receipt = next(screen, false);
        String[] courses = context.getResources().getStringArray(R.array.course_id_arrays);
        String[] kinds = context.getResources().getStringArray(R.array.form_kind_arrays);
        assertEquals(courses[2] + "|" + kinds[1] + "|عمر خالد|123456|6391750000000001", rows(receipt, 1, 5));
        assertEquals("100000", rows(receipt, 8, 1));
        // The voucher number on this receipt must be 8 characters long.
        assertEquals(8, text(receipt, R.id.voucher_number).length());
    }

    @Test
    public void e15PaymentGoesFromTheBillToTheSuccessScreen() {
        Activity screen = e15Confirmed();
        await(screen);

        Activity bill = next(screen, false);
        assertEquals("1200.00", text(bill, R.id.transaction_amount_edit));
        bill.findViewById(R.id.submit_button).performClick();
        Activity details = next(bill, false);
        assertEquals("Nile Traders", text(details, R.id.merchant_code));
        type(details, R.id.reference_number, "2026/1188");
        details.findViewById(R.id.submit_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(details);
        assertEquals(CustomsSuccessActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void e15BillThatCannotBeFetchedIsReported() {
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Activity screen = e15Confirmed();
        // Tasks run in the order queued: the working key, then the bill. Stopping the server
        // between them makes only the bill fail.
        tasks.remove(0).run(); // the working key
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        tasks.remove(0).run(); // the bill
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.server_error_message), Screens.message());
    }

    @Test
    public void e15PaymentConfirmedTwiceIsSentOnce() {
        Activity screen = e15Confirmed();
        await(screen);
        Activity bill = next(screen, false);
        bill.findViewById(R.id.submit_button).performClick();
        Activity details = next(bill, false);
        type(details, R.id.reference_number, "2026/1188");
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        for (int i = 0; i < 2; i++) {
            details.findViewById(R.id.submit_button).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two confirmations must queue a single request.
        assertEquals(1, tasks.size());
    }

    /** The E15 screen with its entries confirmed on the fixed screen; its bill request has started. */
    private Activity e15Confirmed() {
        Activity screen = cell(2);
        type(screen, R.id.back_code_enter_field, "778812");
        type(screen, R.id.phone_enter_edit, "0912345678");
        type(screen, R.id.ipin_edit, "1234");
        screen.findViewById(R.id.submit_button).performClick();
        Activity fixed = next(screen, true);
        assertEquals("0912345678", text(fixed, R.id.fixed_phone_number_editText));
        fixed.findViewById(R.id.fixed_confirm_button).performClick();
        shadowOf(screen).receiveResult(fixed.getIntent(), Activity.RESULT_OK, null);
        return screen;
    }

    @Test
    public void eTransactionWithAMistypedConfirmCardIsStopped() {
        Activity screen = cell(3);
        type(screen, R.id.transaction_amount_edit, "75");
        type(screen, R.id.pan_confirm_edit, "6391750000000002");
        type(screen, R.id.ipin_edit, "1234");
        screen.findViewById(R.id.submit_button).performClick();
        assertEquals(context.getString(R.string.use_same_number_error), Screens.message());
        // The progress view is hidden again after the refusal on the device.
        assertEquals(View.GONE, screen.findViewById(R.id.linlaHeaderProgress).getVisibility());
    }

    @Test
    public void eTransactionRefusedByTheServerTellsWhy() {
        Activity screen = cell(3);
        type(screen, R.id.transaction_amount_edit, "75");
        type(screen, R.id.ipin_edit, "9999");
        screen.findViewById(R.id.submit_button).performClick();
        await(screen);
        Activity fixed = next(screen, false);
        fixed.findViewById(R.id.fixed_confirm_button).performClick();
        await(fixed);
        assertEquals("Incorrect IPIN", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eTransactionEndsInItsSuccessPopupAndHome() {
        Activity screen = cell(3);
        type(screen, R.id.transaction_amount_edit, "75");
        type(screen, R.id.reference_number, "INV-7");
        type(screen, R.id.ipin_edit, "1234");
        screen.findViewById(R.id.submit_button).performClick();
        await(screen);

        Activity fixed = next(screen, false);
        assertEquals("INV-7", text(fixed, R.id.fixed_reference_number_editText));
        fixed.findViewById(R.id.fixed_confirm_button).performClick();
        await(fixed);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.success_label), ((TextView) popup.findViewById(R.id.logout_message)).getText().toString());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Started from the application context, as a new task.
        assertEquals(Home.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecycledCellShowsAndOpensItsOwnItem() {
        Intent intent = new Intent(context, CorporateTransactionActivity.class)
                .putExtra("FROM_CLASS", context.getString(R.string.class_label_corporate_transaction));
        Activity grid = Robolectric.buildActivity(CorporateTransactionActivity.class, intent).setup().get();
        GridView cells = grid.findViewById(R.id.gridview);
        // Position 2's view is passed back as the recycled view for position 1. The cell must
        // show, and open, item 1 and not keep position 2's state.
        View cell = cells.getAdapter().getView(1, cells.getAdapter().getView(2, null, cells), cells);
        assertEquals(((GridItem) cells.getAdapter().getItem(1)).getTitle(), text(cell, R.id.item_name));
        assertTrue(cell.isEnabled());
        cell.performClick();
        assertEquals(context.getString(R.string.class_label_higher_education),
                shadowOf(grid).getNextStartedActivity().getStringExtra("FROM_CLASS"));
    }

    /** Opens the corporate grid as Home does and clicks one cell (the disabled ones too). */
    private Activity cell(int position) {
        Intent intent = new Intent(context, CorporateTransactionActivity.class)
                .putExtra("FROM_CLASS", context.getString(R.string.class_label_corporate_transaction));
        Activity grid = Robolectric.buildActivity(CorporateTransactionActivity.class, intent).setup().get();
        GridView cells = grid.findViewById(R.id.gridview);
        // Clicks the view the adapter builds, so the cell's own click handling is used even where
        // the cell is disabled.
        cells.getAdapter().getView(position, null, cells).performClick();
        return next(grid, false);
    }

    private static Activity next(Activity from, boolean forResult) {
        // Started-for-result intents are kept apart from plain starts. The wrong list returns null
        // and fails on getComponent.
        Intent intent = forResult ? shadowOf(from).getNextStartedActivityForResult().intent : shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Receipt rows from..from+count-1, values joined with "|". */
    private static String rows(Activity receipt, int from, int count) {
        ListView list = receipt.findViewById(R.id.bill_detail_list);
        StringBuilder values = new StringBuilder();
        // Example: from 1 and count 5 read rows 1 to 5 and give five values with four "|" between
        // them.
        for (int i = from; i < from + count; i++)
            values.append(i > from ? "|" : "").append(text(list.getAdapter().getView(i, null, list), R.id.item_value));
        return values.toString();
    }

    /** Runs the main looper until the screen's requests have come back. */
    private static void await(Activity activity) {
        // Caps the wait at 20 s, polling every 20 ms. If the cap is reached it returns anyway, and
        // the test's later assertions fail.
        long end = System.currentTimeMillis() + 20000;
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (activity.findViewById(R.id.linlaHeaderProgress).getVisibility() == View.VISIBLE && System.currentTimeMillis() < end);
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
