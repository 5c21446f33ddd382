package com.dordelin.cma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordelin.DataBase.Service;
import com.dordelin.model.PanDetails;
import com.dordelin.model.User;
import com.dordelin.values.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import payhub.PayHubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndFavouritesTest {
    @Rule
    public PayHubServer server = new PayHubServer();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userViewsAndEditsTheProfile() {
        signIn();
        ProfileViewActivity profile = Robolectric.buildActivity(ProfileViewActivity.class).setup().get();
        await(profile);
        assertEquals("Ahmed", text(profile, R.id.first_name));
        // The screen shows the birth date day first, while the stored value checked below is year
        // first.
        assertEquals("14-05-1990", text(profile, R.id.dob));
        // Fields stay read-only until edit is pressed.
        assertFalse(profile.findViewById(R.id.first_name).isEnabled());

        // The first press unlocks the fields; the next press saves, and an empty email is rejected
        // before any request.
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.edit_button));
        type(profile, R.id.address, "Omdurman");
        type(profile, R.id.email, "");
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.edit_button));
        assertEquals(profile.getString(R.string.edit_error), message());

        type(profile, R.id.email, "ahmed@mail.example");
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.edit_button));
        await(profile);
        assertEquals("Profile updated successfully", message());
        ok();
        // Waits again after OK, so any reload it starts has finished before the fields are read.
        await(profile);
        assertEquals("Omdurman", text(profile, R.id.address));
        assertFalse(profile.findViewById(R.id.address).isEnabled());
        // The save kept the untouched first name and birth date alongside the new email.
        User stored = new User().getUserDetails(context);
        assertEquals("Ahmed", stored.mFirstName);
        assertEquals("1990-05-14", stored.mDob);
        assertEquals("ahmed@mail.example", stored.mEmail);
    }

    @Test
    public void userAddsEditsAndDeletesASavedCard() {
        signIn();
        ProfileViewActivity profile = Robolectric.buildActivity(ProfileViewActivity.class).setup().get();
        await(profile);
        // The server starts with the single saved card.
        assertEquals(1, cards(profile).getCount());

        profile.findViewById(R.id.add_pan).performClick();
        PanCardEditActivity add = Robolectric.buildActivity(PanCardEditActivity.class,
                shadowOf(profile).getNextStartedActivityForResult().intent).setup().windowFocusChanged(true).get();
        type(add, R.id.pan_name, "Travel");
        add.findViewById(R.id.pan_type).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.atm_type).performClick();
        type(add, R.id.pan_number, "6391750000000004");
        // A confirm number that differs is rejected.
        type(add, R.id.confirm_pan_number, "6391750000000005");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.edit_button));
        assertEquals(add.getString(R.string.use_same_number_error), message());
        type(add, R.id.confirm_pan_number, "6391750000000004");
        add.findViewById(R.id.expiry_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based: 5 is June, which the row shows as "06/29".
        picker.updateDate(2029, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        add.onOptionsItemSelected(new RoboMenuItem(R.id.edit_button));
        // Card add and edit return result code 60; favourites use 10.
        assertEquals(add.getString(R.string.pan_add_succ), returned(profile, add, 60));
        await(profile);
        assertEquals(2, cards(profile).getCount());
        assertEquals("06/29", text(row(profile, 1), R.id.expiry_date));
        // The new card is also written to the local card table.
        assertTrue(cached().contains("6391750000000004"));

        row(profile, 1).findViewById(R.id.edit_details).performClick();
        PanCardEditActivity edit = Robolectric.buildActivity(PanCardEditActivity.class,
                shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
        // The edit screen arrives with the number already confirmed, so only the name changes.
        assertEquals("6391750000000004", text(edit, R.id.confirm_pan_number));
        type(edit, R.id.pan_name, "Holidays");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.edit_button));
        assertEquals(edit.getString(R.string.pan_add_succ), returned(profile, edit, 60));
        await(profile);
        assertEquals("Holidays", text(row(profile, 1), R.id.pan_name));
        // Renaming leaves the expiry date as it was.
        assertEquals("06/29", text(row(profile, 1), R.id.expiry_date));

        row(profile, 1).findViewById(R.id.delete_pan).performClick();
        await(profile);
        assertEquals("Card deleted successfully", message());
        ok();
        await(profile);
        assertEquals(1, cards(profile).getCount());
        // Deleting also removes the card from the local table.
        assertFalse(cached().contains("6391750000000004"));
    }

    @Test
    public void aCardTheServerNeverAddedIsReportedAsAFailure() {
        server.stop();
        PanCardEditActivity add = Robolectric.buildActivity(PanCardEditActivity.class,
                new Intent(context, PanCardEditActivity.class).putExtra("feature", true)).setup().get();
        type(add, R.id.pan_name, "Travel");
        type(add, R.id.pan_number, "6391750000000004");
        type(add, R.id.confirm_pan_number, "6391750000000004");
        // Typed straight into the field instead of through the picker.
        type(add, R.id.expiry_date, "06/2029");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.edit_button));
        await(add);
        assertEquals(add.getString(R.string.server_error_message), message());
        ok();
        // A failed add keeps the form open after OK.
        assertFalse(add.isFinishing());
    }

    @Test
    public void userAddsEditsAndDeletesAFavourite() {
        signIn();
        FavouriteActivity list = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        await(list);
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_items).getVisibility());

        list.findViewById(R.id.add_fav).performClick();
        AddFavourite add = Robolectric.buildActivity(AddFavourite.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        type(add, R.id.name, "Home meter");
        type(add, R.id.add_number, "04123456789");
        add.findViewById(R.id.submit_button).performClick();
        // Without the confirm number, the form is rejected.
        assertEquals(add.getString(R.string.edit_error), message());
        type(add, R.id.confirm_number, "04123456789");
        // Chooses the meter type, which the lookups by "meter" below depend on.
        add.findViewById(R.id.radiometer).performClick();
        add.findViewById(R.id.submit_button).performClick();
        assertEquals(add.getString(R.string.fav_edit_success), returned(list, add, 10));
        await(list);
        assertEquals("Home meter", text(favourite(list), R.id.item_head));
        assertEquals("04123456789", Service.IFavourite.fetchItems(context, "meter").get(0).mNumber);

        press(favourite(list).findViewById(R.id.edit_button));
        EditFavourite edit = Robolectric.buildActivity(EditFavourite.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        type(edit, R.id.name, "Farm meter");
        edit.findViewById(R.id.submit_button).performClick();
        assertEquals(edit.getString(R.string.fav_edit_success), returned(list, edit, 10));
        await(list);
        assertEquals("Farm meter", Service.IFavourite.fetchItems(context, "meter").get(0).mName);

        press(favourite(list).findViewById(R.id.delete_button));
        await(list);
        assertEquals("Favourite deleted successfully", message());
        ok();
        await(list);
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_items).getVisibility());
        assertTrue(Service.IFavourite.fetchItems(context, "meter").isEmpty());
    }

    private void signIn() {
        User user = new User().doUserLogin(context, "ahmed", "secret123");
        new AppUtils(context).setUserName(user.mUserName);
        new AppUtils(context).setUserToken(user.mAuthToken);
    }

    /** Runs the main looper until the screen's request has come back. */
    private static void await(Activity activity) {
        // Capped at 20 s so a stuck request ends the wait, and the next assert then fails instead
        // of the test hanging.
        long end = System.currentTimeMillis() + 20000;
        // Idles once first so work already posted runs before the progress view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        while (activity.findViewById(R.id.linlaHeaderProgress).getVisibility() == View.VISIBLE
                && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the form's request, confirms its message and hands the form's result to the list. */
    private static String returned(Activity list, Activity form, int resultCode) {
        await(form);
        String shown = message();
        ok();
        assertTrue(form.isFinishing());
        assertEquals(resultCode, shadowOf(form).getResultCode());
        // Robolectric builds each screen on its own, so the form's result is handed to the list by
        // hand.
        shadowOf(list).receiveResult(form.getIntent(), resultCode, shadowOf(form).getResultIntent());
        return shown;
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // These dialogs use a custom layout; their text sits in logout_message.
        return ((TextView) dialog.findViewById(R.id.logout_message)).getText().toString();
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static ListView cards(Activity profile) {
        return (ListView) profile.findViewById(R.id.pan_list);
    }

    private static View row(Activity profile, int position) {
        // Idles so the list has laid out its rows; getChildAt sees only rows that are laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return cards(profile).getChildAt(position);
    }

    private static View favourite(Activity list) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) list.findViewById(R.id.fav_list)).getChildAt(0);
    }

    private static void press(View button) {
        // Marks the button pressed before the click, as a touch would.
        button.setPressed(true);
        button.performClick();
    }

    private ArrayList<String> cached() {
        ArrayList<String> numbers = new ArrayList<String>();
        // Reads the local card table, not the server.
        for (PanDetails card : Service.IPanCard.fetchItems(context))
            numbers.add(card.mNumber);
        return numbers;
    }
}
