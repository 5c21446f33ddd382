package com.dordelin.cma;

import static android.os.Looper.getMainLooper;
import static com.dordelin.cma.Screens.message;
import static com.dordelin.cma.Screens.settle;
import static com.dordelin.cma.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dordelin.model.User;
import com.dordelin.values.AppUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import payhub.PayHubServer;

/** Card services from their screens to the receipt, against the server stand-in (ahmed, card ...0001, IPIN 1234). */
@RunWith(RobolectricTestRunner.class)
public class CardServicesTest {
    /**
     * JUnit builds a new test instance, and so a new server, for every test. Each test therefore
     * starts from the same balance of 5000.00.
     */
    @Rule
    public PayHubServer server = new PayHubServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final String sdg = context.getString(R.string.currency_code_label);

    @Before
    public void signIn() {
        // Runs AsyncTask background work on the calling thread, so a request has finished by the
        // time the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        User user = new User().doUserLogin(context, "ahmed", "secret123");
        AppUtils utils = new AppUtils(context);
        utils.setUserName(user.mUserName);
        utils.setUserToken(user.mAuthToken);
        utils.setUserPan("6391750000000001");
        utils.setUserExpiryDate("2709");
        AppVisibilityStatus.activityResumed(); // in front, as when a screen is opened from Home
    }

    private <T extends Activity> T open(Class<T> screen, int label) {
        Intent intent = new Intent(context, screen);
        // A label of 0 puts no FROM_CLASS extra on the intent. The change-IPIN and IPIN page
        // screens are opened this way.
        if (label != 0) intent.putExtra("FROM_CLASS", context.getString(label));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Types the IPIN and submits; returns the screen opened (null if the screen only spoke). */
    private static Intent submit(Activity screen, String ipin) {
        type(screen, R.id.ipin_edit, ipin);
        screen.findViewById(R.id.submit_button).performClick();
        // Idling delivers the reply to the screen. getNextStartedActivity consumes what it
        // returns, so a later call sees only newer starts.
        shadowOf(getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The receipt the intent opens, as shown: head, amount, then each row "label: value". */
    private static String receipt(Intent intent) {
        BilldetailsActivity receipt = Robolectric.buildActivity(BilldetailsActivity.class, intent).setup().get();
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.success_head, R.id.label_head, R.id.voucher_number})
            shown.append(((TextView) receipt.findViewById(id)).getText()).append('\n');
        ListView rows = receipt.findViewById(R.id.bill_detail_list);
        // If the receipt has no adapter, only the three heading lines are returned.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            shown.append(((TextView) row.findViewById(R.id.item_head)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.item_value)).getText()).append('\n');
        }
        return shown.toString();
    }

    /** Submits twice before the first submit's reply is handled (a double tap). */
    private static Intent submitTwice(Activity screen) {
        // This first click is not idled, so its reply is still pending when submit clicks again.
        type(screen, R.id.ipin_edit, "1234");
        screen.findViewById(R.id.submit_button).performClick();
        return submit(screen, "1234");
    }

    private String balance(String ipin) {
        Intent next = submit(open(AvailableBalanceActivity.class, R.string.class_label_available_balance), ipin);
        // When no screen opens, this returns the message shown instead, so tests can compare the
        // server's exact text.
        return next == null ? message() : receipt(next);
    }

    @Test
    public void balance() {
        assertTrue(balance("1234").contains("5000.00 " + sdg));
    }

    private CardTransferActivity transferScreen() {
        CardTransferActivity screen = open(CardTransferActivity.class, R.string.class_label_card_transfer);
        type(screen, R.id.transaction_amount_edit, "250.50");
        type(screen, R.id.to_card_edit, "6391750000000002");
        type(screen, R.id.confirm_to_card_edit, "6391750000000002");
        return screen;
    }

    @Test
    public void cardTransferMovesTheMoney() {
        String shown = receipt(submit(transferScreen(), "1234"));
        assertTrue(shown, shown.contains("250.50 " + sdg) && shown.contains("To Card: 6391750000000002"));
        // 5000.00 - 250.50 = 4749.50.
        assertTrue(balance("1234").contains("4749.50 " + sdg));
    }

    private BillPaymentAndTopUpActivity paymentScreen(int label, int operator, String amount, String phone) {
        BillPaymentAndTopUpActivity screen = open(BillPaymentAndTopUpActivity.class, label);
        ((Spinner) screen.findViewById(R.id.operator_id_spinner)).setSelection(operator);
        // The spinner's selection is handled through the main looper. Idle so the screen sees the
        // operator before the fields are typed.
        shadowOf(getMainLooper()).idle();
        type(screen, R.id.transaction_amount_edit, amount);
        type(screen, R.id.phone_number_edit, phone);
        return screen;
    }

    private Intent pay(int label, int operator, String amount, String phone) {
        return submit(paymentScreen(label, operator, amount, phone), "1234");
    }

    @Test
    public void billPayment() {
        String shown = receipt(pay(R.string.class_label_bill_payment, 1, "50", "0912345678"));
        assertTrue(shown, shown.contains("Phone Number: 0912345678") && shown.contains("Operator: MTN")
                && shown.contains("Amount: 50 " + sdg));
        // 5000.00 - 50 = 4950.00.
        assertTrue(balance("1234").contains("4950.00"));
    }

    @Test
    public void mobileTopUpAndItsReceiptsDoneClosesTheTopUp() {
        Intent intent = pay(R.string.class_label_mobile_top_up, 2, "20", "0912345678");
        String shown = receipt(intent);
        assertTrue(shown, shown.contains("Operator: Zain") && shown.contains("20 " + sdg));
        Robolectric.buildActivity(BilldetailsActivity.class, intent).setup().get().findViewById(R.id.pan_reset_button).performClick();
        // Done on the receipt must finish the top-up screen it came from, reached through that
        // screen's static instance.
        assertTrue(BillPaymentAndTopUpActivity.getInstance().isFinishing());
    }

    @Test
    public void billInquiry() {
        BillInquiryActivity screen = open(BillInquiryActivity.class, R.string.class_label_bill_inquiry);
        ((Spinner) screen.findViewById(R.id.operator_id_spinner)).setSelection(1);
        shadowOf(getMainLooper()).idle();
        type(screen, R.id.phone_number_edit, "0912345678");
        String shown = receipt(submit(screen, "1234"));
        assertTrue(shown, shown.contains("Total Amount: 185.50") && shown.contains("Billed Amount: 150.00")
                && shown.contains("Unbilled Amount: 35.50") && shown.contains("Operator: MTN"));
    }

    private ElectricityPurchaseActivity electricityScreen() {
        ElectricityPurchaseActivity screen = open(ElectricityPurchaseActivity.class, R.string.class_label_electricity_purchase);
        type(screen, R.id.meter_number_edit, "04123456789");
        type(screen, R.id.transaction_amount_edit, "100");
        return screen;
    }

    @Test
    public void electricity() {
        String shown = receipt(submit(electricityScreen(), "1234"));
        // The token must be five four-digit groups joined by " - " on the line after "Token".
        assertTrue(shown, shown.contains("Meter Number: 04123456789") && shown.contains("Customer Name: Ahmed Hassan")
                && shown.contains("Units (kWh): 620.00") && shown.matches("(?s).*Token\n(\\d{4} - ){4}\\d{4}\n.*"));
    }

    private GenerateVoucherActivity voucherScreen() {
        GenerateVoucherActivity screen = open(GenerateVoucherActivity.class, R.string.class_label_generate_voucher);
        type(screen, R.id.amount_enter_field, "100");
        type(screen, R.id.phone_number_edit, "0912345678");
        return screen;
    }

    @Test
    public void voucher() {
        String shown = receipt(submit(voucherScreen(), "1234"));
        // The voucher code must be exactly ten digits on the line after "Voucher Code".
        assertTrue(shown, shown.matches("(?s).*Voucher Code\n\\d{10}\n.*") && shown.contains("Amount: 100"));
    }

    @Test
    public void aSecondSubmitBeforeTheReplyIsIgnored() {
        assertTrue(receipt(submitTwice(open(AvailableBalanceActivity.class, R.string.class_label_available_balance))).contains("5000.00"));
        assertNotNull(submitTwice(transferScreen()));
        assertNotNull(submitTwice(voucherScreen()));
        assertNotNull(submitTwice(paymentScreen(R.string.class_label_bill_payment, 1, "50", "0912345678")));
        // Each double submit is charged once: 5000.00 - 250.50 - 100 - 50 = 4599.50. The balance
        // inquiry charges nothing.
        assertTrue(balance("1234").contains("4599.50 " + sdg));
    }

    @Test
    public void aRequestThatFailsAfterTheKeyShowsNoEarlierResultAndLetsTheUserLeave() {
        Activity[] screens = {open(AvailableBalanceActivity.class, R.string.class_label_available_balance), transferScreen(),
                voucherScreen(), paymentScreen(R.string.class_label_bill_payment, 1, "50", "0912345678"), electricityScreen()};
        // The first round proves each screen can reach a result. Any screen opened on the later
        // failure would then be that earlier result.
        for (Activity screen : screens) assertNotNull(screen.getClass().getSimpleName(), submit(screen, "1234"));
        // Again: each working key comes, then the server is gone for the request itself.
        for (Activity screen : screens) screen.findViewById(R.id.submit_button).performClick();
        server.stop();
        settle();
        for (Activity screen : screens) {
            // Nothing new is opened after the failure, and back must still close the screen.
            assertNull(shadowOf(screen).getNextStartedActivity());
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
        // The failure leaves an error dialog on screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void changedIpinReplacesTheOldOne() {
        ChangeIPINActivity screen = open(ChangeIPINActivity.class, 0);
        type(screen, R.id.new_ipin_edit, "5678");
        type(screen, R.id.confirm_ipin_edit, "5678");
        // Changing the IPIN only shows a message and opens no screen.
        assertNull(submit(screen, "1234"));
        assertEquals("IPIN changed successfully", message());
        // After the change the old IPIN is refused with the server's own text.
        assertEquals("Incorrect IPIN", balance("1234"));
        assertTrue(balance("5678").contains("5000.00"));
    }

    @Test
    public void ipinPageShowsItsWebView() {
        IpinWebViewActivity screen = open(IpinWebViewActivity.class, 0);
        WebView page = screen.findViewById(R.id.webview);
        View progress = screen.findViewById(R.id.linlaHeaderProgress);
        assertEquals("https://payments.example/vas/generateipin.php?lan=en", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void receiptSharesItsTextAndDoneGoesHome() {
        Intent intent = submit(open(AvailableBalanceActivity.class, R.string.class_label_available_balance), "1234");
        BilldetailsActivity receipt = Robolectric.buildActivity(BilldetailsActivity.class, intent).setup().get();
        receipt.findViewById(R.id.transfer_confirmation_button).performClick();
        GridView options = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The fourth share option opens a chooser. The receipt text is in the intent wrapped
        // inside it.
        options.performItemClick(null, 3, 3);
        Intent chooser = shadowOf(receipt).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("5000.00 " + sdg));

        receipt.findViewById(R.id.pan_reset_button).performClick();
        // Done starts Home and finishes the receipt.
        assertEquals(Home.class.getName(), shadowOf(receipt).getNextStartedActivity().getComponent().getClassName());
        assertTrue(receipt.isFinishing());
    }

    /**
     * Depth-first search. It returns the first GridView found, or null if there is none.
     */
    private static GridView find(View view) {
        if (view instanceof GridView) return (GridView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView grid = find(((ViewGroup) view).getChildAt(i));
            if (grid != null) return grid;
        }
        return null;
    }

    @Test
    public void aCancelledCardPickChangesNothing() {
        AvailableBalanceActivity screen = open(AvailableBalanceActivity.class, R.string.class_label_available_balance);
        // A cancelled result with null data must leave the card in use as it was.
        screen.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertTrue(receipt(submit(screen, "1234")).contains("5000.00"));
    }

    @Test
    public void emptyOrMismatchedFieldsAreRefusedBeforeAnyRequestAndAWrongIpinGetsTheServersMessage() {
        BillInquiryActivity inquiry = open(BillInquiryActivity.class, R.string.class_label_bill_inquiry);
        // No operator is picked, so a toast refuses the submit and no request goes out.
        assertNull(submit(inquiry, "1234"));
        assertEquals(context.getString(R.string.spinner_error), ShadowToast.getTextOfLatestToast());

        ChangeIPINActivity change = open(ChangeIPINActivity.class, 0);
        type(change, R.id.new_ipin_edit, "5678");
        type(change, R.id.confirm_ipin_edit, "5679");
        assertNull(submit(change, "1234"));
        assertEquals(context.getString(R.string.use_same_number_error), message());

        AvailableBalanceActivity screen = open(AvailableBalanceActivity.class, R.string.class_label_available_balance);
        // An empty confirm-card field is refused first. A different number is refused on the next
        // submit.
        type(screen, R.id.pan_confirm_edit, "");
        assertNull(submit(screen, "1234"));
        assertEquals(context.getString(R.string.edit_error), message());
        type(screen, R.id.pan_confirm_edit, "6391750000000002");
        assertNull(submit(screen, "1234"));
        assertEquals(context.getString(R.string.use_same_number_error), message());
        // A wrong IPIN gets the server's message word for word.
        assertEquals("Incorrect IPIN", balance("4321"));
    }
}
