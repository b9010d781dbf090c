/*
 * Drives the counters screens through the running activity, then checks both what the lists show
 * and what the database tables hold. Each test calls start(), creates counters, opens screens from
 * the drawer and taps buttons on list rows. Preferences are written with commit() before the list
 * is reopened, so the new order or sum period is already in effect. stored() reads a counter back
 * through DBTableCounters to confirm saves, edits and deletes, and DBTableCountersEvents confirms
 * the recorded counts.
 */
package it.brataren.mythingscounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.util.Calendar;

/** The counters list, counting, new, edit and delete. */
public class CountersTest extends AppTest {

    /**
     * Returns the counter's cursor already moved to its first row, so callers can read columns at
     * once, and the caller closes it. For an id with no row, as after a delete, getCount() is 0.
     */
    private Cursor stored(long id) {
        DBTableCounters counters = new DBTableCounters(activity);
        counters.open();
        Cursor cursor = counters.getCounter(id);
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void listIsByNameOrMostUsedAndFiltersByCategory() {
        start();
        // Created before the list opens; by name the list reads Coffee, Run, Water, which the row
        // 0 and row 2 checks rely on.
        counter("Water", "GENERIC");
        counter("Coffee", "GENERIC");
        counter("Run", "Sport");
        drawer(R.id.nav_menu_item_counters);
        // The empty-list message must be INVISIBLE once counters exist.
        assertEquals(View.INVISIBLE, view(R.id.message_no_counters).getVisibility());
        assertEquals("Coffee", text(row(R.id.list_view_counters, 0), R.id.item_list_name));
        assertEquals("Water", text(row(R.id.list_view_counters, 2), R.id.item_list_name));

        // Two counts make Water the most used
        ListView list = view(R.id.list_view_counters);
        // Row 2 is Water in name order; two increases give it two counts against none for the
        // others.
        list.getChildAt(2).findViewById(R.id.button_action_increase).performClick();
        list.getChildAt(2).findViewById(R.id.button_action_increase).performClick();
        // commit() writes the order synchronously, so reopening the list in the next step already
        // sorts by use.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("counters_order", string(R.string.preference_counters_order_2)).commit();
        drawer(R.id.nav_menu_item_counters);
        assertEquals("Water", text(row(R.id.list_view_counters, 0), R.id.item_list_name));

        // The anonymous subclass's initializer opens the table, adds the Sport category and closes
        // it; Run was already created in Sport.
        new DBTableCategories(activity) {{ open(); insertCategory(R.drawable.ic_category_run, "Sport"); close(); }};
        drawer(R.id.nav_menu_item_categories);
        ListView categories = view(R.id.list_view_categories);
        // Position 1 in the categories list is Sport, after GENERIC; clicking it reopens the
        // counters narrowed to that category, so only Run remains.
        categories.performItemClick(categories.getChildAt(1), 1, categories.getItemIdAtPosition(1));
        idle();
        assertEquals(1, ((ListView) view(R.id.list_view_counters)).getCount());
        assertEquals("Run", text(row(R.id.list_view_counters, 0), R.id.item_list_name));

        // A new counter started from the filtered list must preselect the filtered category in its
        // spinner.
        tap(R.id.fab_new_counter);
        assertTrue(screen() instanceof FragmentCounterNew);
        assertEquals("Sport", ((Spinner) view(R.id.input_text_category)).getSelectedItem().toString());
    }

    @Test
    public void plusAndMinusRecordTheStepsAndShowTheTotalWithTheStepsDecimals() {
        start();
        // The counter gets 0.25 as the short step, 2 as the long step and 10 as the start, as the
        // recorded events below show.
        long id = counter("Water", "GENERIC", 0.25f, 2, 10);
        drawer(R.id.nav_menu_item_counters);
        // The total shows two decimals because the step 0.25 has two, so 10 reads 10.00.
        assertEquals("10.00", text(row(R.id.list_view_counters, 0), R.id.text_view_value_measure));
        ListView list = view(R.id.list_view_counters);
        View plus = list.getChildAt(0).findViewById(R.id.button_action_increase);
        View minus = list.getChildAt(0).findViewById(R.id.button_action_decrease);
        // Trace: 10 + 0.25 + 2 - 0.25 - 2 + 0.25 = 10.25, and each click stores its own signed
        // event.
        plus.performClick();
        plus.performLongClick();
        minus.performClick();
        minus.performLongClick();
        plus.performClick();
        assertEquals("10.25", text(row(R.id.list_view_counters, 0), R.id.text_view_value_measure));

        DBTableCountersEvents events = new DBTableCountersEvents(activity);
        events.open();
        // Today's events of this counter ordered by _id, so they line up with the clicks in the
        // order they were made.
        Cursor cursor = events.getCounterEventsOfCounterByDate(id, Const.getDateString(new java.util.Date()), "_id");
        float[] expected = {0.25f, 2, -0.25f, -2, 0.25f};
        assertEquals(expected.length, cursor.getCount());
        for (float value : expected) {
            cursor.moveToNext();
            // Delta 0 because each stored value must match exactly; 0.25 and 2 are exact in float.
            assertEquals(value, cursor.getFloat(cursor.getColumnIndex("value")), 0);
        }
        cursor.close();
        events.close();
    }

    @Test
    public void totalFollowsTheSumPeriodSetting() {
        start();
        // Start value 100, so only the events below decide how the total differs between periods.
        long id = counter("Steps", "GENERIC", 1, 10, 100);
        Calendar now = Calendar.getInstance();
        // Calendar months are 0-based, so +1 gives the two-digit month of the stored date strings;
        // for example, March gives -03-.
        String month = String.format("-%02d-", now.get(Calendar.MONTH) + 1);
        // Six months away and wrapping within 1..12: for March (index 2), (2 + 6) % 12 + 1 = 9,
        // giving -09-, which is never the current month.
        String otherMonth = String.format("-%02d-", (now.get(Calendar.MONTH) + 6) % 12 + 1);
        int year = now.get(Calendar.YEAR);
        // Another day of this month far from this week, another month of this year, last year's
        // same other month and this month
        String otherDay = now.get(Calendar.DAY_OF_MONTH) <= 15 ? "28" : "01";
        DBTableCountersEvents events = new DBTableCountersEvents(activity);
        events.open();
        // Each value is a distinct power of two, so every total shows exactly which events it
        // counted; the value 1 is dated now.
        events.insertEvent(id, 1);
        events.insertEvent(id, otherDay + month + year, "10:00", 2);
        events.insertEvent(id, "15" + otherMonth + year, "10:00", 4);
        events.insertEvent(id, "15" + otherMonth + (year - 1), "10:00", 8);
        events.insertEvent(id, otherDay + month + (year - 1), "10:00", 16);
        events.close();

        int[] periods = {R.string.preference_counters_sum_1, R.string.preference_counters_sum_2,
                R.string.preference_counters_sum_3, R.string.preference_counters_sum_4,
                R.string.preference_counters_sum_5};
        // Expected totals are 100 plus: 1 for the first two periods; 1+2 = 3; 1+2+4 = 7;
        // 1+2+4+8+16 = 31. Each period widens the window of counted events.
        String[] totals = {"101.0", "101.0", "103.0", "107.0", "131.0"};
        for (int i = 0; i < periods.length; i++) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("counters_sum", string(periods[i])).commit();
            drawer(R.id.nav_menu_item_counters);
            // The period's label is the failure message, so a mismatch names the setting under
            // test.
            assertEquals(string(periods[i]), totals[i], text(row(R.id.list_view_counters, 0), R.id.text_view_value_measure));
        }
    }

    @Test
    public void newCounterSavesTheFormAndRefusesNoNameOrNoCategory() {
        start();
        // The first tap opens the new-counter form and the second saves it empty, which must be
        // refused for the missing name.
        tap(R.id.fab_new_counter);
        tap(R.id.fab_new_counter);
        assertEquals(string(R.string.insert_counter_name_error), snackbar());

        type(R.id.input_text_name, "Sugar");
        Spinner measurement = view(R.id.input_text_measurement);
        // Index 3 is stored as the fourth measure entry, array_measure_4; idle() after each
        // spinner change lets the dependent fields, such as the symbol, update before they are
        // read.
        measurement.setSelection(3);
        idle();
        Spinner order = view(R.id.input_text_measure_orders);
        order.setSelection(2);
        idle();
        assertEquals("kg", ((TextView) view(R.id.input_text_measure_symbol)).getText().toString());
        // An empty minimum must give the generic insert error and keep the form open.
        type(R.id.input_text_min_value, "");
        tap(R.id.fab_new_counter);
        assertEquals(string(R.string.insert_counter_message_error), snackbar());
        assertTrue(screen() instanceof FragmentCounterNew);
        type(R.id.input_text_min_value, "0.5");
        tap(R.id.fab_new_counter);
        assertEquals(string(R.string.insert_counter_message_success), snackbar());
        assertTrue(screen() instanceof FragmentCounters);
        assertEquals("Sugar", text(row(R.id.list_view_counters, 0), R.id.item_list_name));
        // Id 1 is the first counter inserted in this test; the category stays the default GENERIC
        // and the untouched maximum stays 10.
        Cursor saved = stored(1);
        assertEquals("GENERIC", saved.getString(saved.getColumnIndex("cat")));
        assertEquals(string(R.string.array_measure_4), saved.getString(saved.getColumnIndex("measure")));
        assertEquals("Kilograms", saved.getString(saved.getColumnIndex("measure_orders")));
        assertEquals(0.5f, saved.getFloat(saved.getColumnIndex("unit_min")), 0);
        assertEquals(10f, saved.getFloat(saved.getColumnIndex("unit_max")), 0);
        saved.close();

        // The category's + opens New category
        tap(R.id.fab_new_counter);
        // The form's add-category button opens the new-category screen.
        tap(R.id.button_add_category);
        assertTrue(screen() instanceof FragmentCategoryNew);

        // With every category deleted, going back to the form and saving a named counter must fail
        // for the missing category.
        new DBTableCategories(activity) {{ open(); deleteCategories(); close(); }};
        activity.onBackPressed();
        idle();
        type(R.id.input_text_name, "Salt");
        tap(R.id.fab_new_counter);
        assertEquals(string(R.string.insert_counter_category_message_error), snackbar());
    }

    @Test
    public void swipeMenuEditsAndDeletesTheCounter() {
        start();
        counter("Coffee", "GENERIC");
        // Tea gets 1.5, 3 and start 2, which the edit form must show back; after Coffee in name
        // order it is row 1, and the click below gives it one count.
        long id = counter("Tea", "GENERIC", 1.5f, 3, 2);
        drawer(R.id.nav_menu_item_counters);
        ((ListView) view(R.id.list_view_counters)).getChildAt(1).findViewById(R.id.button_action_increase).performClick();

        // Swiping row 1 (Tea) leftward and choosing menu item 1 opens the edit screen filled from
        // the stored counter.
        swipeMenu(R.id.list_view_counters, 1, -1, 1);
        assertTrue(screen() instanceof FragmentCounterEdit);
        assertEquals("Tea", ((TextView) view(R.id.input_text_name)).getText().toString());
        assertEquals("1.5", ((TextView) view(R.id.input_text_min_value)).getText().toString());
        assertEquals("2", ((TextView) view(R.id.input_text_start_value)).getText().toString());
        type(R.id.input_text_name, "Green tea");
        // A cleared maximum must be refused with the update error while the edit screen stays
        // open.
        type(R.id.input_text_max_value, "");
        tap(R.id.fab_new_counter);
        assertEquals(string(R.string.update_counter_message_error), snackbar());
        assertTrue(screen() instanceof FragmentCounterEdit);
        type(R.id.input_text_max_value, "4");
        tap(R.id.fab_new_counter);
        assertEquals(string(R.string.update_counter_message_success), snackbar());
        // The renamed counter keeps its id and its measure text u, and stores the new maximum 4.
        Cursor edited = stored(id);
        assertEquals("Green tea", edited.getString(edited.getColumnIndex("name")));
        assertEquals(4f, edited.getFloat(edited.getColumnIndex("unit_max")), 0);
        assertEquals("u", edited.getString(edited.getColumnIndex("measure_text")));
        edited.close();
        // The edit keeps Tea's one count, so it stays first among the most used
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("counters_order", string(R.string.preference_counters_order_2)).commit();
        drawer(R.id.nav_menu_item_counters);
        assertEquals("Green tea", text(row(R.id.list_view_counters, 0), R.id.item_list_name));

        // Menu item 2 on row 0 deletes the counter after confirm(), leaving only Coffee.
        swipeMenu(R.id.list_view_counters, 0, -1, 2);
        confirm();
        assertEquals(string(R.string.delete_counter_message_success), snackbar());
        assertEquals(1, ((ListView) view(R.id.list_view_counters)).getCount());
        Cursor gone = stored(id);
        assertEquals(0, gone.getCount());
        gone.close();
        DBTableCountersEvents events = new DBTableCountersEvents(activity);
        events.open();
        // No event of the deleted counter may be found afterwards.
        Cursor eventsLeft = events.getCounterEventsOfCounterByDate(id, null, null);
        assertFalse(eventsLeft.moveToFirst());
        eventsLeft.close();
        events.close();
    }
}
