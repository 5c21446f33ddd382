package com.dordelin.cma;

import static com.dordelin.cma.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordelin.DataBase.Implementation.ContactDaoImpl;
import com.dordelin.algorithms.RSAEncrypt;
import com.dordelin.fragment.interfaceHelper.AppBackGroundSessionHandler;
import com.dordelin.model.BalanceDetails;
import com.dordelin.model.User;
import com.dordelin.model.WorkingKey;
import com.dordelin.values.AppUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import contacts.AddressBook;
import payhub.PayHubServer;

/** Sahlh jobs against the server stand-in, signed in as ahmed (card ...0001, IPIN 1234). */
@RunWith(RobolectricTestRunner.class)
public class SahlhTest {
    /**
     * A JUnit rule, so it is set up around every test in this class.
     */
    @Rule
    public PayHubServer server = new PayHubServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /** The phone's address book (stubs/phone): Sara and Mona use the app, Yousif does not. */
    private final AddressBook book = Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);

    /**
     * Screens read the signed-in user from AppUtils, so the login answer is copied there before
     * each test.
     */
    @Before
    public void signIn() {
        User user = new User().doUserLogin(context, "ahmed", "secret123");
        AppUtils app = new AppUtils(context);
        app.setUserName(user.mUserName);
        app.setUserToken(user.mAuthToken);
        app.setUserPan(user.mPan);
        app.setUserExpiryDate(user.mExpiryDate);
    }

    @Test
    public void phoneContactsWhoUseTheAppAreListed() throws Exception {
        ListView list = contactsAfterSync().findViewById(R.id.contacts_list);
        // Only the two address-book contacts who use the app are listed; the third is left out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Mona Idris", name(list, 0));
        assertEquals("Sara Osman", name(list, 1));
    }

    @Test
    public void noUsersAmongThePhoneContactsLeavesTheListEmpty() throws Exception {
        // Keeps only the contact who does not use the app, so the sync finds no users.
        book.contacts.removeIf(contact -> !contact.optString("name").startsWith("Yousif"));
        ListView list = contactsAfterSync().findViewById(R.id.contacts_list);
        // With no users the screen sets no adapter at all, not an empty one.
        assertNull(list.getAdapter());
    }

    @Test
    public void syncOverASearchAndAgainWhileItRuns() throws Exception {
        FetchContacts screen = contactsAfterSync();
        ListView list = screen.findViewById(R.id.contacts_list);
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTasks are queued here instead of run, so the test decides when the sync's task
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        type(screen, R.id.search_edit, "Sara");
        shadowOf(screen).clickMenuItem(R.id.synch);
        // The sync has queued its task but it has not run yet.
        waitFor(() -> tasks.size() == 1);
        // A ListView whose cached count differs from its adapter's throws on the next layout, so
        // the two must agree while a search filter is set mid-sync.
        assertEquals(list.getAdapter().getCount(), list.getCount());

        shadowOf(screen).clickMenuItem(R.id.synch); // the first sync is still running
        // Waits until no contacts thread is alive, so the second sync's thread has ended before
        // the first sync's task runs.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof FetchContacts.ContactsThread));
        shadowOf(Looper.getMainLooper()).idle();
        // Only now does the first sync's queued task run, after the second sync has finished.
        tasks.remove(0).run();
        waitFor(() -> screen.findViewById(R.id.linlaHeaderProgress).getVisibility() == View.GONE);
        // Both users are listed again after the overlapping syncs, with the search text still
        // typed.
        assertEquals(2, list.getAdapter().getCount());
    }

    /**
     * Builds the row at that position from the adapter and reads its name.
     */
    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.contact_name)).getText().toString();
    }

    /** Opens the contacts screen over the phone's address book and lets it sync. */
    private FetchContacts contactsAfterSync() throws Exception {
        // Stored contacts are cleared so each test lists only what this sync finds in the address
        // book.
        new ContactDaoImpl().deleteRecords(context);
        FetchContacts screen = Robolectric.buildActivity(FetchContacts.class).setup().get();
        // The platform answers the screen's own permission request; the screen then asks the user.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(screen).getNextStartedActivity(); // the platform's permission screen
        // Two grants, one for each permission in the screen's request.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Accepts the screen's own question to the user, which starts the sync.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The progress header is hidden once the sync has ended.
        waitFor(() -> screen.findViewById(R.id.linlaHeaderProgress).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void transferToAContactMovesMoneyAndShowsTheReceipt() throws Exception {
        FetchContacts contacts = contactsAfterSync();
        ListView list = contacts.findViewById(R.id.contacts_list);
        // Row 1 is the contact whose card, 6391750000000002, is checked below.
        list.getAdapter().getView(1, null, list).findViewById(R.id.list_item_layout).performClick();
        Activity screen = next(contacts, SahlhTransferActivity.class);
        type(screen, R.id.transaction_amount_edit, "100");
        type(screen, R.id.ipin_edit, "1234");
        screen.findViewById(R.id.submit_button).performClick();

        Activity receipt = next(screen, BilldetailsActivity.class);
        // The receipt shows the amount followed by the currency code label.
        assertEquals("100 " + context.getString(R.string.currency_code_label), text(receipt, R.id.voucher_number));
        // Reads the receiving card's balance with a fresh inquiry, using that card's expiry and
        // IPIN.
        assertEquals("1100.00", balance("6391750000000002", "2803", "4321"));
    }

    @Test
    public void aSecondSubmitIsIgnoredAndATransferLostToTheNetworkIsReported() throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        // Tasks are queued so the test can drop the network for one request only.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // The extras the contacts screen sends when a contact is picked.
        Intent intent = new Intent(context, SahlhTransferActivity.class).putExtra("name", "Sara Osman")
                .putExtra("tocard_no", "6391750000000002").putExtra("FROM_CLASS", context.getString(R.string.class_label_fetch_contact));
        SahlhTransferActivity screen = Robolectric.buildActivity(SahlhTransferActivity.class, intent).setup().get();
        type(screen, R.id.transaction_amount_edit, "100");
        type(screen, R.id.ipin_edit, "1234");
        screen.findViewById(R.id.submit_button).performClick();
        // Each task, once run and idled, can queue the next, so the queue is drained until empty.
        while (!tasks.isEmpty()) { tasks.remove(0).run(); shadowOf(Looper.getMainLooper()).idle(); }
        assertNotNull(shadowOf(screen).getNextStartedActivity()); // an approved transfer first
        Screens.settle();
        type(screen, R.id.ipin_edit, "1234");
        // Two quick clicks, yet the queue then holds only a working-key request followed by one
        // transfer.
        screen.findViewById(R.id.submit_button).performClick();
        screen.findViewById(R.id.submit_button).performClick();
        tasks.remove(0).run(); // the working key
        shadowOf(Looper.getMainLooper()).idle();

        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Only the transfer request runs without a network; it is restored straight after, so
        // later steps see it.
        shadowOf(connectivity).setActiveNetworkInfo(null); // the network drops while the transfer is sent
        tasks.remove(0).run();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Screens.settle();
        assertEquals(context.getString(R.string.server_error_message), Screens.message());
        // A lost transfer starts no receipt screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void merchantPaymentTappedTwiceIsPaidOnce() throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        EtranPaymentActivity screen = merchantPaymentSubmitted();
        Activity confirm = next(screen, SahlhPayConfirmActivity.class);
        // Tasks are queued only after the confirm screen is open, so the earlier steps run as
        // usual.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        confirm.findViewById(R.id.confirm_button).performClick();
        confirm.findViewById(R.id.confirm_button).performClick();
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        next(confirm, SahlhPaySuccessActivity.class);
        // The same 40.00 as after a single payment, so the second tap paid nothing more.
        assertEquals("40.00", balance("6391750000000009", "2901", "9999"));
    }

    @Test
    public void merchantPaymentAnsweredWhileTheAppIsAwayIsShownAfterThePin() throws Exception {
        // This PIN unlocks the session popup shown on return from the background.
        new AppUtils(context).setUserPin("2468");
        List<Runnable> tasks = new ArrayList<>();
        EtranPaymentActivity screen = merchantPaymentSubmitted();
        // Built through a controller so the test can pause, stop and restart the confirm screen.
        ActivityController<SahlhPayConfirmActivity> confirm = Robolectric.buildActivity(SahlhPayConfirmActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        confirm.get().findViewById(R.id.confirm_button).performClick();
        tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        AppVisibilityStatus.activityPaused(); // the app is away when the payment is answered
        confirm.pause().stop();
        // The payment's answer arrives while the screen is stopped.
        tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();

        // The return from the background shows the session popup, which asks for the PIN.
        confirm.restart().resume();
        View popup = AppBackGroundSessionHandler.mSessionPopUp.getContentView();
        ((TextView) popup.findViewById(R.id.system_password)).setText("2468");
        popup.findViewById(R.id.login_button_system).performClick();
        // The success screen opens only after the correct PIN is entered.
        next(confirm.get(), SahlhPaySuccessActivity.class);
    }

    @Test
    public void merchantPaymentMovesMoneyAndShowsTheReceipt() throws Exception {
        EtranPaymentActivity screen = merchantPaymentSubmitted();

        Activity confirm = next(screen, SahlhPayConfirmActivity.class);
        confirm.findViewById(R.id.confirm_button).performClick();
        Activity receipt = next(confirm, SahlhPaySuccessActivity.class);
        assertEquals("Nile Grocery", text(receipt, R.id.sahlh_pay_merchant_name));
        assertEquals("40 SDG", text(receipt, R.id.tv_e15success_paidamt));
        assertEquals("40.00", balance("6391750000000009", "2901", "9999"));
    }

    @Test
    public void scannedQrCodeFillsTheMerchantCode() {
        EtranPaymentActivity screen = Robolectric.buildActivity(EtranPaymentActivity.class).setup().get();
        screen.findViewById(R.id.qr_scan).performClick();
        // The payment screen starts the scanner for a result; that same intent opens the scanner.
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        QrScanActivity scanner = Robolectric.buildActivity(QrScanActivity.class, scan).setup().get();
        // Feeds the scanner a decoded QR result, as the camera would.
        scanner.handleResult(new Result("100200", null, null, BarcodeFormat.QR_CODE));

        // Hands the scanner's result back to the payment screen, as the platform would.
        shadowOf(screen).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("100200", text(screen, R.id.merchant_code));
    }

    /** Sahlh Pay's form filled in (merchant 100200, 40 SDG) and submitted. */
    private EtranPaymentActivity merchantPaymentSubmitted() {
        EtranPaymentActivity screen = Robolectric.buildActivity(EtranPaymentActivity.class).setup().get();
        type(screen, R.id.merchant_code, "100200");
        type(screen, R.id.transaction_amount_edit, "40");
        type(screen, R.id.reference_number, "INV-7");
        type(screen, R.id.ipin_edit, "1234");
        screen.findViewById(R.id.submit_button).performClick();
        return screen;
    }

    /** Waits for the next screen this one starts, passes its intent through a parcel as the platform does, and opens it. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // A round trip through a parcel makes an extra that cannot be parcelled fail here, as it
        // would on a device.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(expected, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    /**
     * Up to 300 rounds of about 20 ms each, so roughly 6 s; the main looper is idled every round
     * so results posted from background threads are delivered.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Asks the server directly with a fresh working key; the same new UUID goes into the IPIN
     * block and with the request.
     */
    private String balance(String pan, String expiry, String ipin) {
        String uuid = UUID.randomUUID().toString();
        String key = new WorkingKey(context, context.getString(R.string.app_application_id), "").mWorkingKey;
        return new BalanceDetails(context, pan, expiry, new RSAEncrypt().getIPINBlock(ipin, key, uuid), uuid).mBalance;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
