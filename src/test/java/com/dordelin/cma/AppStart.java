package com.dordelin.cma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import contacts.AddressBook;
import payhub.PayHubServer;

/**
 * The program's start (README "Start"); Robolectric is the app's host. With the server stand-in
 * running, it launches the manifest's MAIN/LAUNCHER activity as Android would and prints what each screen shows, in order. The system
 * property "clicks" may script a path, steps split by ';': a view's text, id name or content
 * description is clicked (a menu item by its title or id name), "id=value" types into a field,
 * "back" presses the back key, "away" leaves the app and comes back, "restart" ends the app's process
 * and starts it again with its stored data, "drag=FROM>TO" long-presses FROM and drags it over TO.
 * A permission request is answered as a user who taps Allow; the phone's address book is
 * stubs/phone (AddressBook). Example: -Dclicks="Start".
 * Left out of the normal test run (pom: start.test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a common phone screen, tall enough for all of Home's tiles
public class AppStart {
    /**
     * As a JUnit rule it wraps the whole test, so the server answers during every step.
     */
    @Rule
    public PayHubServer server = new PayHubServer();

    /**
     * The app's back stack: the last entry is the screen on top. top() needs it non-empty.
     */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    /**
     * getTextOfLatestToast keeps returning the last toast, so this stops it printing again on
     * every later screen.
     */
    private String mLastToast;

    @Test
    public void start() throws Exception {
        // What the app logs (its printStackTrace calls) goes to a file, as it would to logcat.
        System.setErr(new PrintStream(new FileOutputStream("target/app-start.log"), true));
        // Background work finishes within the step that starts it, so each printout is settled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Contact picks in the app read this provider instead of a real address book.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        launchApp();
        print();
        String clicks = System.getProperty("clicks", "");
        for (String step : clicks.split(";")) {
            if (step.trim().isEmpty()) continue;
            System.out.println("> " + step.trim());
            act(step.trim());
            follow();
            // Typing into a field changes nothing worth printing; drag= holds '=' yet moves tiles,
            // so it prints.
            if (!step.contains("=") || step.startsWith("drag=")) print();
        }
    }

    /** Starts the manifest's launcher activity, as the phone's launcher does. */
    private void launchApp() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Throws when the manifest has no MAIN/LAUNCHER activity in this package, since
        // resolveActivity then returns null.
        ActivityInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0).activityInfo;
        // The explicit component lets launch() load the activity class by name.
        launch(main.setClassName(launcher.packageName, launcher.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        follow();
    }

    private Activity top() {
        return mStack.get(mStack.size() - 1).get();
    }

    private void launch(Intent intent) throws Exception {
        // Only explicit intents reach here; the named class must be an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        mStack.add(Robolectric.buildActivity(type, intent).setup());
        settle();
    }

    /** Starts the screens the last step opened and closes the finished ones, as Android's back stack does. */
    private void follow() throws Exception {
        Intent next;
        // getNextStartedActivity consumes each intent, so the loop ends once every started screen
        // is handled.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                allow(next);
                continue;
            }
            // An implicit intent (dialer, browser) has no component here, so it is only reported.
            if (next.getComponent() == null) {
                System.out.println("  (handed to the system: " + next.getAction() + (next.getData() != null ? " " + next.getData() : "") + ")");
                continue;
            }
            // Android's order: the old screen pauses, the new one starts and resumes, then the old
            // one stops.
            ActivityController<? extends Activity> previous = mStack.get(mStack.size() - 1);
            previous.pause();
            launch(next);
            previous.stop();
        }
        // Walked from the top down so removing entry i never shifts one still to be visited.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = mStack.get(i);
            if (!controller.get().isFinishing()) continue;
            boolean wasTop = i == mStack.size() - 1;
            mStack.remove(i);
            // Only a finishing top screen uncovers the one below; finishing screens lower down are
            // just destroyed.
            if (wasTop && !mStack.isEmpty()) {
                controller.pause();
                Activity done = controller.get();
                try { // a screen started for a result hands it back, as Android does
                    // Throws when the finished screen was not started for a result; that case
                    // hands nothing back.
                    shadowOf(mStack.get(mStack.size() - 1).get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notStartedForResult) {
                }
                mStack.get(mStack.size() - 1).restart().resume();
            }
            controller.stop().destroy();
        }
        settle();
        // A returned result may have opened the next screen.
        if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) follow();
    }

    /** Answers a permission request as a user who taps Allow: the screen that asked gets every one granted. */
    private void allow(Intent request) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        System.out.println("  (allowed: " + String.join(", ", names) + ")");
        // The screen on top is taken to be the one that asked.
        ActivityController<? extends Activity> asker = mStack.get(mStack.size() - 1);
        asker.pause(); // the system's question covers the screen
        shadowOf(asker.get()).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length])); // all PERMISSION_GRANTED
        asker.resume();
    }

    private static void settle() throws InterruptedException {
        // Ten rounds give 500 ms of looper time and about 300 ms of real time, so replies from
        // background threads can post back before the final idle.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is taken as the top window, then a popup, then the activity.
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) return popup.getContentView();
        return top().getWindow().getDecorView();
    }

    private void act(String step) throws Exception {
        // With no screen left every step is ignored.
        if (mStack.isEmpty()) return;
        if (step.equals("back")) {
            // To the window on top: a dialog or popup closes first.
            View root = window().getRootView();
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.equals("away")) {
            // The app leaves the front (home key) and is brought back.
            mStack.get(mStack.size() - 1).pause().stop().restart().resume();
        } else if (step.equals("restart")) {
            // The app leaves the front and its process ends: every screen and window goes; what it
            // stored (preferences, database) stays, and the launcher starts it again.
            mStack.get(mStack.size() - 1).pause().stop();
            while (!mStack.isEmpty()) mStack.remove(mStack.size() - 1).destroy();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Windows of the ended process are closed so window() and print() no longer see them.
            if (dialog != null) dialog.dismiss();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup != null) popup.dismiss();
            launchApp();
        } else if (step.startsWith("drag=")) {
            // "drag=A>B" gives tiles A and B; a step without '>' throws here.
            String[] tiles = step.substring(5).split(">");
            drag(find(window(), tiles[0]), find(window(), tiles[1]));
        } else if (step.contains("=")) {
            // Split at the first '=', so "note=a=b" types "a=b" into the field named note.
            View field = find(window(), step.substring(0, step.indexOf('=')));
            if (field instanceof TextView) ((TextView) field).setText(step.substring(step.indexOf('=') + 1));
            else System.out.println("  (no field named " + step.substring(0, step.indexOf('=')) + ")");
        } else {
            // The first shown view to match in depth-first order wins.
            View view = find(window(), step), target = view;
            // A row or tile of a list or grid is an item click of its list, unless the row takes
            // the click itself (then a disabled row takes it and does nothing); a spinner's shown
            // item opens the spinner.
            while (target != null && !target.isClickable() && target.getParent() instanceof View
                    && (!(target.getParent() instanceof AdapterView) || target.getParent() instanceof Spinner)) {
                target = (View) target.getParent();
            }
            if (target != null && target.isClickable() && !target.isEnabled()) {
                // as a touch on a disabled view
            } else if (target != null && !target.isClickable() && target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                // The position comes from the view, so a recycled row maps to the item it shows
                // now.
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
            } else if (view != null) {
                (target.isClickable() ? target : view).performClick();
            } else if (!clickMenuItem(top().getWindow().getDecorView(), step)) {
                // Neither a shown view nor a toolbar menu item has that text, id name or
                // description.
                System.out.println("  (nothing to click named " + step + ")");
            }
        }
        // Every step settles, so follow() and print() see its effects.
        settle();
    }

    /** A finger on FROM: held for a long press, moved over TO and lifted there. */
    private static void drag(View from, View to) {
        if (from == null || to == null) {
            System.out.println("  (no tile " + (from == null ? "to drag" : "to drop on") + " named so)");
            return;
        }
        View root = from.getRootView();
        // Window coordinates, because the events go to the window's root view.
        int[] start = centre(from), end = centre(to);
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, start[0], start[1], 0));
        // Twice the system's long-press timeout, so the long press has fired even at its limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        // A single move straight to TO; all three events share the down time of one gesture.
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, end[0], end[1], 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, end[0], end[1], 0));
    }

    private static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    private static View find(View view, String name) {
        // A hidden view and everything under it never match.
        if (!view.isShown()) return null;
        if (name.equals(idName(view)) || name.equals(String.valueOf(view.getContentDescription()))
                || (view instanceof TextView && name.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean clickMenuItem(View view, String name) {
        if (view instanceof Toolbar) {
            Menu menu = ((Toolbar) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (name.equals(String.valueOf(menu.getItem(i).getTitle())) || name.equals(idName(menu.getItem(i).getItemId()))) {
                    // Runs the item as a tap would, without opening the overflow menu.
                    return menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickMenuItem(((ViewGroup) view).getChildAt(i), name)) return true;
            }
        }
        return false;
    }

    private static String idName(View view) {
        return idName(view.getId());
    }

    private static String idName(int id) {
        try {
            // getResourceEntryName throws for ids not defined in resources, such as generated
            // ones; they get no name.
            return id == View.NO_ID ? null : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return null;
        }
    }

    private void print() {
        StringBuilder out = new StringBuilder();
        if (mStack.isEmpty()) {
            // Printed after "back" leaves the last screen.
            out.append("== (no screen: the app has closed)\n");
        } else {
            out.append("== ").append(top().getClass().getSimpleName()).append('\n');
            describe(top().getWindow().getDecorView(), out);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) {
                out.append("  -- popup\n");
                describe(popup.getContentView(), out);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                out.append("  -- dialog\n");
                describe(dialog.getWindow().getDecorView(), out);
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // Printed only when the text differs from the last toast, so the same text twice in a row
        // shows once.
        if (toast != null && !toast.equals(mLastToast)) out.append("  -- toast: ").append(toast).append('\n');
        mLastToast = toast;
        // Strips the left-to-right and right-to-left marks U+200E and U+200F so bidirectional text
        // prints plainly.
        System.out.print(out.toString().replaceAll("[\u200e\u200f]", ""));
    }

    private static void describe(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof EditText) {
            // An empty field shows its hint or "(empty)"; a password field prints one '*' per
            // character.
            EditText field = (EditText) view;
            out.append("  [field ").append(idName(view)).append("] ")
                    .append(field.getText().length() == 0 ? "(" + (field.getHint() != null ? field.getHint() : "empty") + ")"
                            : field.getTransformationMethod() instanceof PasswordTransformationMethod
                            ? field.getText().toString().replaceAll(".", "*") : field.getText()).append('\n');
        } else if (view instanceof Button) {
            out.append("  [button] ").append(((Button) view).getText()).append('\n');
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty text is skipped; clickable text prints as a link.
            if (text.length() > 0) out.append(view.isClickable() ? "  [link] " : "  ").append(text).append('\n');
        } else if (view instanceof ImageView && (view.isClickable() || view.getContentDescription() != null)) {
            out.append(view.isClickable() ? "  [image button] " : "  [image] ")
                    .append(view.getContentDescription() != null ? view.getContentDescription() : idName(view)).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out);
        }
        // Toolbar menu items print after its child views.
        if (view instanceof Toolbar) {
            Menu menu = ((Toolbar) view).getMenu();
            for (int i = 0; i < menu.size(); i++) out.append("  [menu] ").append(menu.getItem(i).getTitle()).append('\n');
        }
    }
}
