/*
 * Base for Robolectric tests that build MainActivity through its full lifecycle and then act on it
 * through the same calls a user's touches reach: drawer items, clicks, swipes on list rows and
 * dialog buttons. Nearly every action ends with idle(), which moves the paused main looper 600 ms
 * ahead so that posted work and fragment changes have run before the test checks the screen.
 * Helpers read back the shown fragment, the last snackbar text, list rows and stored table values.
 * After each test, the store's billing state and the snackbar singleton are reset so that nothing
 * carries over into the next test.
 */
package it.brataren.mythingscounter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.vending.billing.StoreBillingService;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

/**
 * Starts MainActivity as Android does and drives it as a user: drawer, taps, swipes, dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @After
    public void resetStoreAndSnackbars() throws Exception {
        // Runs after every test method, whether it passed or failed.
        StoreBillingService.reset();
        // Robolectric keeps statics between tests but drops their messages: a snackbar still
        // showing would hold back the next test's snackbars
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        // Clearing the static instance drops the queue that still holds this test's snackbar.
        manager.set(null, null);
    }

    /**
     * The spoken-feedback service is set before the activity is built, so every snackbar in the
     * test already sees it.
     */
    protected MainActivity start() {
        // As with a screen reader on, snackbars show and hide at once instead of animating: no
        // frames are drawn here to end their animations
        AccessibilityServiceInfo spoken = new AccessibilityServiceInfo();
        spoken.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        shadowOf((AccessibilityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(spoken));
        // setup() takes the activity through create, start, post-create, resume and visible, as a
        // launch does.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected void idle() {
        // Runs every task due within the next 600 ms of looper time; a delay longer than that
        // needs more than one call, as the delete test's tip does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    protected void drawer(int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    protected <T extends View> T view(int id) {
        // Searches the whole activity, so the first view with that id wins; ids must not repeat
        // among the shown views.
        return activity.findViewById(id);
    }

    protected void tap(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * Sets the text directly, without key events and without idling.
     */
    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** The text of the snackbar last shown. */
    protected String snackbar() {
        return lastSnackbar(activity.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth-first and keeps the last snackbar text it meets, so a later child
     * overrides an earlier one; returns null if there is none.
     */
    private static String lastSnackbar(View view) {
        String found = null;
        if (view.getId() == R.id.snackbar_text) {
            found = ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String inner = lastSnackbar(((ViewGroup) view).getChildAt(i));
                if (inner != null) found = inner;
            }
        }
        return found;
    }

    protected String string(int id) {
        return activity.getString(id);
    }

    /** Swipes row position of the list toward direction (1 right, -1 left) and taps menu button. */
    protected void swipeMenu(int listId, int position, int direction, int button) {
        ListView list = view(listId);
        // getChildAt takes an index among the visible children, so the adapter position is shifted
        // by the first visible one.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        // Starts 20 px inside the edge the finger moves away from: the left edge for a right swipe
        // and the right edge for a left swipe.
        float x = direction > 0 ? 20 : list.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves along x by 30, 60, 90 and then 120 px with y fixed, so dx outgrows dy and the list
        // takes the gesture as a swipe once it passes the touch slop. The up event at 120 px opens
        // the menu fully as long as the slop is under 120 px.
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + direction * 30 * i, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + direction * 120, y, 0));
        // Child 1 of a SwipeMenuLayout is its menu, and its buttons follow addMenuItem order, so
        // button is the index the list's menu listener receives.
        View menu = ((ViewGroup) row).getChildAt(1);
        assertTrue("the swipe opens the menu", menu.isShown());
        ((ViewGroup) menu).getChildAt(button).performClick();
        idle();
    }

    /** Adds a counter to the category through the app's table. */
    protected long counter(String name, String category, float min, float max, float start) {
        DBTableCounters counters = new DBTableCounters(RuntimeEnvironment.getApplication());
        counters.open();
        long id = counters.insertCounter(name, category, "Units", "Units", "u", true, min, max, start);
        counters.close();
        return id;
    }

    protected long counter(String name, String category) {
        // Defaults: min 1, max 5, start 0.
        return counter(name, category, 1, 5, 0);
    }

    protected View row(int listId, int position) {
        // Unlike swipeMenu, this takes a child index, which matches the adapter position only
        // while the list is scrolled to the top.
        return ((ListView) view(listId)).getChildAt(position);
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Sets the open date picker (month 0-based) and confirms it. */
    protected void pickDate(int year, int month, int day) {
        // The latest dialog must be the date picker; otherwise the cast fails.
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month, day);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected void confirm() {
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
