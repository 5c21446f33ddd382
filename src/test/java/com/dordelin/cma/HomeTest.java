package com.dordelin.cma;

import static com.dordelin.cma.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dordelin.DataBase.Service;
import com.dordelin.model.GridItem;
import com.dordelin.model.User;
import com.dordelin.netconnect.WebServices;
import com.dordelin.values.AppUtils;

import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import payhub.PayHubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public PayHubServer server = new PayHubServer();
    /**
     * Uses the application context, so values stored here are the ones the activities read.
     */
    private final AppUtils utils = new AppUtils(RuntimeEnvironment.getApplication());

    /** The database helper is one per process, so the stored order would outlive this test. */
    @After
    public void clearDashboard() {
        // Runs after every test, so a failed assertion still leaves an empty dashboard for the
        // next one.
        Service.iDashBoard.deleteRecords(RuntimeEnvironment.getApplication());
    }

    private Home home() {
        AppVisibilityStatus.activityResumed(); // as the login screen leaves it
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        settle();
        return home;
    }

    @Test
    public void tilesOpenTheirScreensAndADraggedOrderIsKept() {
        utils.setUserName("ahmed");
        // Starts from the initial tile order, so the positions used by the drag below are known.
        Service.iDashBoard.insertItems(RuntimeEnvironment.getApplication(), new GridItem().initialOrderItems(RuntimeEnvironment.getApplication()));
        Home home = home();
        assertEquals("ahmed", ((TextView) home.findViewById(R.id.name_text)).getText().toString());
        DynamicGridView grid = home.findViewById(R.id.home_grid);

        // Long press the first tile (Bill Payment) and drop it on the second.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        // A move and then an up over the centre of the second tile complete the drop.
        drag(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(1));
        drag(grid, MotionEvent.ACTION_UP, grid.getChildAt(1));

        // A second Home reads the order back from the database, so this passes only if the swap
        // was stored and not just drawn.
        Home restarted = home();
        DynamicGridView again = restarted.findViewById(R.id.home_grid);
        // After the swap the former second tile, id 3000, leads and Bill Payment, id 2000, follows
        // it.
        assertEquals(3000, ((GridItem) again.getAdapter().getItem(0)).getId());
        assertEquals(2000, ((GridItem) again.getAdapter().getItem(1)).getId());
        again.performItemClick(again.getChildAt(0), 0, 0);
        assertEquals(home.getString(R.string.class_label_mobile_top_up),
                next(restarted, BillPaymentAndTopUpActivity.class).getIntent().getStringExtra("FROM_CLASS"));
        // Position 8 is expected to open the IPIN change screen.
        again.performItemClick(null, 8, 0);
        next(restarted, ChangeIPINActivity.class);
    }

    @Test
    public void menuOpensItsScreensAndLogoutEndsTheSession() {
        // Runs the logout request inline, so the session is cleared before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        User user = new User().doUserLogin(RuntimeEnvironment.getApplication(), "ahmed", "secret123");
        utils.setUserName(user.mUserName);
        utils.setUserToken(user.mAuthToken);
        utils.setUserPin("2468");
        Home home = home();
        int[] items = {R.id.menu_profile, R.id.menu_favourites, R.id.menu_change_password, R.id.menu_contact_us};
        Class<?>[] screens = {ProfileViewActivity.class, FavouriteActivity.class, ChangePasswordActivity.class, ContactUsActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        shadowOf(home).clickMenuItem(R.id.menu_logout);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("", utils.getUserPin());
        assertEquals("", utils.getUserToken());
        // The server has ended the token.
        utils.setUserToken(user.mAuthToken);
        assertEquals(401, WebServices.userDetails(home).getStatusLine().getStatusCode());
    }

    private static void drag(DynamicGridView grid, int action, View cell) {
        // A single timestamp serves as both the down time and the event time; the point is the
        // cell's centre.
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
    }
}
