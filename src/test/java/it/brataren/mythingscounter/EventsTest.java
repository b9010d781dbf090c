/*
 * Builds events both by inserting rows through DBTableCountersEvents and by clicking the counters'
 * plus and minus, then reads the events list back as a compact string to check its order and
 * filters. The counter spinner and the date spinner combine, and a date chosen from a picker feeds
 * the same list. The swipe menu on event rows edits a value through a dialog, changes the date and
 * then the time through two pickers, or deletes after confirmation.
 */
package it.brataren.mythingscounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The events list, its filters and its swipe actions. */
public class EventsTest extends AppTest {

    @Test
    public void eventsListNewestFirstAndNarrowByCounterAndDate() {
        start();
        long apples = counter("Apples", "GENERIC");
        long pears = counter("Pears", "GENERIC");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        DBTableCountersEvents events = new DBTableCountersEvents(activity);
        events.open();
        // Yesterday is formatted as dd-MM-yyyy, the same form the list shows, such as 15-03-2020.
        events.insertEvent(apples, new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(yesterday.getTime()), "10:00", 2);
        events.insertEvent(pears, "15-03-2020", "09:30", 3);
        events.close();
        drawer(R.id.nav_menu_item_counters);
        // Rows are Apples then Pears by name: Apples gets +1 and Pears -1, both dated today.
        row(R.id.list_view_counters, 0).findViewById(R.id.button_action_increase).performClick();
        row(R.id.list_view_counters, 1).findViewById(R.id.button_action_decrease).performClick();

        drawer(R.id.nav_menu_item_events);
        Spinner counter = view(R.id.input_spinner_counter);
        Spinner date = view(R.id.input_spinner_date);
        // The date filter opens on position 1, which lists only today's two clicks.
        assertEquals(1, date.getSelectedItemPosition());
        // Rows come in reverse order of insertion, so the later Pears click comes first.
        assertEquals("Pears -1;Apples 1;", rows());
        select(date, 0);
        // With all dates, the 2020 Pears event was inserted after yesterday's Apples, so it lists
        // before it even though it is older.
        assertEquals("Pears -1;Apples 1;Pears 3;Apples 2;", rows());
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
        // Today's rows carry the current clock time, so only the HH:MM shape is checked.
        assertTrue(text(row(R.id.list_view_events, 0), R.id.text_view_date_time).matches(today + " \\d\\d:\\d\\d"));
        assertEquals("15-03-2020 09:30", text(row(R.id.list_view_events, 2), R.id.text_view_date_time));

        // Counter position 1 is Apples; position 0 lists every counter.
        select(counter, 1);
        assertEquals("Apples 1;Apples 2;", rows());
        select(date, 1);
        assertEquals("Apples 1;", rows());
        select(counter, 0);
        assertEquals("Pears -1;Apples 1;", rows());
        // Date position 2 lists yesterday only.
        select(date, 2);
        assertEquals("Apples 2;", rows());
        select(date, 3);
        // Position 3 opens a picker; month 2 is 0-based March, so the day is 15-03-2020.
        pickDate(2020, 2, 15);
        assertEquals("Pears 3;", rows());
        select(date, 1);
        // Moving away to 1 and then to 4 shows the picked day's event again without a new picker.
        select(date, 4);
        assertEquals("Pears 3;", rows());
        select(date, 0);
        assertEquals("Pears -1;Apples 1;Pears 3;Apples 2;", rows());
    }

    @Test
    public void swipeDeletesEditsValueAndEditsDateThenTime() {
        start();
        long apples = counter("Apples", "GENERIC");
        long pears = counter("Pears", "GENERIC");
        DBTableCountersEvents events = new DBTableCountersEvents(activity);
        events.open();
        // Three events at the default date: Apples 2, Pears 1, Apples 3, listed newest first.
        events.insertEvent(apples, 2);
        events.insertEvent(pears, 1);
        events.insertEvent(apples, 3);
        events.close();
        drawer(R.id.nav_menu_item_counters);
        // Counter menu item 0 on row 0 (Apples) opens the events screen already filtered to
        // Apples.
        swipeMenu(R.id.list_view_counters, 0, -1, 0);
        assertTrue(screen() instanceof FragmentEvents);
        assertEquals("Apples", ((Spinner) view(R.id.input_spinner_counter)).getSelectedItem());
        assertEquals("Apples 3;Apples 2;", rows());

        // Event menu item 1 opens a value dialog whose custom frame holds the EditText as its
        // first child, prefilled with 3.
        swipeMenu(R.id.list_view_events, 0, 1, 1);
        EditText value = (EditText) ((ViewGroup) dialog().findViewById(R.id.custom)).getChildAt(0);
        assertEquals("3", value.getText().toString());
        // An empty value is refused and the list keeps the old value.
        value.setText("");
        confirm();
        assertEquals(string(R.string.update_event_message_error), snackbar());
        assertEquals("Apples 3;Apples 2;", rows());

        swipeMenu(R.id.list_view_events, 0, 1, 1);
        value = (EditText) ((ViewGroup) dialog().findViewById(R.id.custom)).getChildAt(0);
        value.setText("4.5");
        confirm();
        assertEquals("Apples 4.5;Apples 2;", rows());

        // All dates, so the event stays listed after its date changes
        select(view(R.id.input_spinner_date), 0);
        // Item 2 opens a date picker and then a time picker, set here to 5 January 2021 (month 0
        // is January) at 07:03.
        swipeMenu(R.id.list_view_events, 0, 1, 2);
        pickDate(2021, 0, 5);
        TimePickerDialog time = (TimePickerDialog) dialog();
        time.updateTime(7, 3);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // The edited event stays at row 0 because the order follows insertion, not the new date.
        assertEquals("05-01-2021 07:03", text(row(R.id.list_view_events, 0), R.id.text_view_date_time));

        // Item 0 on row 1 deletes Apples 2 after confirm().
        swipeMenu(R.id.list_view_events, 1, 1, 0);
        confirm();
        assertEquals(string(R.string.delete_event_message_success), snackbar());
        assertEquals("Apples 4.5;", rows());
    }

    /**
     * idle() after setSelection lets the posted selection callback run, so the list is refreshed
     * before rows() reads it.
     */
    private void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle();
    }

    /** Each shown event as "counter value;". */
    private String rows() {
        // Reads only the child views laid out on screen, so it counts on the list fitting without
        // scrolling.
        ListView list = view(R.id.list_view_events);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(text(row, R.id.item_list_name)).append(' ').append(text(row, R.id.text_view_value_measure)).append(';');
        }
        return rows.toString();
    }
}
