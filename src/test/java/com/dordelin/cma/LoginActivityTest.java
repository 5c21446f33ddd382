package com.dordelin.cma;

import static com.dordelin.cma.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordelin.fragment.PanListFragment;
import com.dordelin.model.Favourite;
import com.dordelin.model.User;
import com.dordelin.values.AppUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import payhub.PayHubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public PayHubServer server = new PayHubServer();
    private final AppUtils utils = new AppUtils(RuntimeEnvironment.getApplication());

    @Before
    public void runTasksInline() {
        // Runs every AsyncTask inline, so a click's request and its dialog are done when click()
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void firstSignInIsCheckedByTheServerThenThePinAloneOpensHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_button);
        // An empty form is rejected before any request is sent.
        assertEquals(login.getString(R.string.edit_error), message());

        fillSignIn(login, "wrong");
        click(login, R.id.login_button);
        assertEquals("Invalid username or password.", message());

        type(login, R.id.password_enter, "secret123");
        click(login, R.id.login_button);
        next(login, Home.class);
        // The PIN and name are stored only after the server accepted the password.
        assertEquals("2468", utils.getUserPin());
        assertEquals("ahmed", utils.getUserName());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a PIN stored, the full form is hidden and the PIN alone signs in.
        assertEquals(View.GONE, again.findViewById(R.id.user_login_form).getVisibility());
        type(again, R.id.pin_password_enter, "2468");
        click(again, R.id.login_button_system);
        next(again, Home.class);
    }

    @Test
    public void aSignInThatGetsNoReplyDoesNotShowTheEarlierAnswer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fillSignIn(login, "wrong");
        click(login, R.id.login_button);
        assertEquals("Invalid username or password.", message());
        // The dialog must now show the server error, not the "Invalid" answer left over from the
        // earlier reply.
        server.stop();
        click(login, R.id.login_button);
        assertEquals(login.getString(R.string.server_error_message), message());
    }

    @Test
    public void firstSignInFillsTheSavedCardAndFavouritePickers() {
        // The server holds the saved card "Savings" (...0003) and, from an earlier session, a favourite card.
        User earlier = new User().doUserLogin(RuntimeEnvironment.getApplication(), "ahmed", "secret123");
        utils.setUserName(earlier.mUserName);
        utils.setUserToken(earlier.mAuthToken);
        Favourite sara = new Favourite();
        sara.mName = "Sara";
        sara.mNumber = "6391750000000002";
        sara.mType = "card";
        new Favourite().addnewFavouriteItem(RuntimeEnvironment.getApplication(), sara);

        // This sign-in through the screen must bring the server's card and favourite into the
        // local pickers.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fillSignIn(login, "secret123");
        click(login, R.id.login_button);
        next(login, Home.class);

        Intent intent = new Intent(login, CardTransferActivity.class).putExtra("FROM_CLASS", login.getString(R.string.class_label_card_transfer));
        CardTransferActivity transfer = Robolectric.buildActivity(CardTransferActivity.class, intent).setup().get();
        click(transfer, R.id.pan_list_button);
        // The first entry in the card picker is expected to be the saved card, ...0003.
        PanListFragment.pickerDialog.getListView().performItemClick(null, 0, 0);
        assertEquals("6391750000000003", ((TextView) transfer.findViewById(R.id.pan_number_edit)).getText().toString());

        click(transfer, R.id.card_fav_button);
        // Opens the favourites list from the popup, then picks its first entry in the popup that
        // follows.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fav_list_text).performClick();
        View favourites = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) favourites.findViewById(R.id.fav_list)).performItemClick(null, 0, 0);
        assertEquals("6391750000000002", ((TextView) transfer.findViewById(R.id.to_card_edit)).getText().toString());
    }

    @Test
    public void threeWrongPinsWipeTheSessionAndResetAsksFirst() {
        utils.setUserPin("2468");
        utils.setUserName("ahmed");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            // Checked before each attempt, so the wipe must come on the third wrong PIN and not
            // earlier.
            assertEquals("2468", utils.getUserPin());
            type(login, R.id.pin_password_enter, "1111");
            click(login, R.id.login_button_system);
            assertEquals(login.getString(R.string.wrong_pin_label), message());
        }
        // The third wrong PIN clears both the PIN and the name.
        assertEquals("", utils.getUserPin());
        assertEquals("", utils.getUserName());

        // The count outlives the screen: each wrong PIN on a fresh one, as after a restart.
        utils.setUserPin("2468");
        for (int i = 0; i < 3; i++) {
            // A new activity for each attempt, so the count must be kept outside the activity.
            LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(restarted, R.id.pin_password_enter, "1111");
            click(restarted, R.id.login_button_system);
        }
        assertEquals("", utils.getUserPin());

        utils.setUserPin("2468");
        LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(other, R.id.reset_button_system);
        // Reset asks first: nothing is cleared until OK.
        assertEquals("2468", utils.getUserPin());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", utils.getUserPin());
        // Once the PIN is cleared, the full sign-in form shows again.
        assertEquals(View.VISIBLE, other.findViewById(R.id.user_login_form).getVisibility());
    }

    /** The first sign-in form: user ahmed with the given password, PIN 2468 twice. */
    private static void fillSignIn(LoginActivity login, String password) {
        type(login, R.id.user_name_enter, "ahmed");
        type(login, R.id.password_enter, password);
        type(login, R.id.pin_enter, "2468");
        type(login, R.id.confirm_pin_enter, "2468");
    }
}
