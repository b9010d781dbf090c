/*
 * Shows the events recorded for one counter, filtered by a date, and lets the user delete an
 * event, change its value, or change its date and time from a swipe menu on each row. Two spinners
 * pick the counter and the date filter. Their selection listeners write currentCounter and
 * currentDate, and updateListEvent reads both to query the events table and rebuild the list.
 * onCreate seeds the two fields from the arguments and then from saved state. onResume rebuilds
 * the spinners, reselects the saved values, and then attaches the listeners and the swipe menu.
 * Database helpers are opened just around their calls and closed right after.
 */
package it.brataren.mythingscounter;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FragmentEvents extends Fragment {

    /**
     * Swipe list of events. Its swipe menu items are created in the order delete, edit value, edit
     * date, and that order is the index received in onMenuItemClick.
     */
    private SwipeMenuListView myListView;
    /**
     * Adapter currently shown in the list. It stays null until the first load, and updateListEvent
     * closes its cursor before replacing it.
     */
    private EventAdapter myAdapter;
    private Spinner spinnerCounter;
    private Spinner spinnerDate;
    private TextView firstMessage;

    /**
     * Id of the counter whose events are listed. -1 means no counter has been chosen yet, and it
     * is replaced with the id looked up by name whenever the counter spinner reports a selection.
     */
    private long currentCounter;
    /**
     * Date filter as a dd-MM-yyyy string, or null when the first spinner entry (no filter) is
     * chosen. For example, day 7 of the third month gives 07-03- followed by the four-digit year.
     */
    private String currentDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults before any arguments or saved state are read: no counter, and a filter on
        // today's date.
        currentCounter = -1;
        currentDate = getDateString(new Date());

        // get fragment arguments
        Bundle bundle = this.getArguments();
        // Callers can open the fragment on a given counter by passing its id under COUNTER_ITEM. A
        // missing key keeps -1.
        if (bundle != null) currentCounter = bundle.getLong("COUNTER_ITEM", -1);

        // override if restoring from a saved state to keep settings
        if (savedInstanceState != null) {
            // Saved state is read after the arguments, so a restored counter and date override
            // what the arguments asked for.
            currentCounter = savedInstanceState.getLong("COUNTER_ITEM", -1);
            currentDate = savedInstanceState.getString("DATE_FILTER", getDateString(new Date()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_events, container, false);

        myListView = view.findViewById(R.id.list_view_events);
        firstMessage = view.findViewById(R.id.firstMessage);
        spinnerCounter = view.findViewById(R.id.input_spinner_counter);
        spinnerDate = view.findViewById(R.id.input_spinner_date);

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters here. The adapters must exist before setCurrentCounter can select
        // positions in them, and the list is only loaded from the selection listeners attached
        // afterwards in setListeners.
        setSpinnerValues();
        setCurrentCounter();
        setListeners();
        createListItemMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Same keys that onCreate reads back, so the counter and date filter survive recreation.
        outState.putLong("COUNTER_ITEM", currentCounter);
        outState.putString("DATE_FILTER", currentDate);
        super.onSaveInstanceState(outState);
    }

    /**
     * Rebuilds both spinner adapters on each resume. The counter spinner gets names from
     * getCountersOrderedArray(true), and the date spinner gets the fixed labels of
     * R.array.filter_date_event. A new adapter starts at position 0, so setCurrentCounter has to
     * reselect the saved values afterwards.
     */
    private void setSpinnerValues(){
        // set counter spinner
        DBTableCounters myCounters = new DBTableCounters(getContext());
        myCounters.open();
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getContext(),
                R.layout.item_list_spinner,
                myCounters.getCountersOrderedArray(true));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCounter.setAdapter(adapter);
        myCounters.close();
        // set date spinner
        ArrayAdapter<CharSequence> adapter2 = new ArrayAdapter<>(getContext(),
                R.layout.item_list_spinner,
                getResources().getStringArray(R.array.filter_date_event));
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDate.setAdapter(adapter2);
    }

    /**
     * Puts the spinners back on the saved counter and date. The counter spinner holds names rather
     * than ids, so the saved id is turned into a name and matched by text. When no name matches,
     * the spinner stays at position 0.
     */
    private void setCurrentCounter(){
        // set current counter
        if (currentCounter != -1) {
            // get counter string from restored counter id
            DBTableCounters myCounters = new DBTableCounters(getContext());
            myCounters.open();
            String currentCounterStr = myCounters.getCounterString(currentCounter);
            myCounters.close();

            // look for the same name in the spinner
            for (int iii = 0; iii < spinnerCounter.getCount(); iii++){
                // The first entry whose text equals the counter name is selected, and the loop
                // stops there.
                if (spinnerCounter.getItemAtPosition(iii).toString().equals(currentCounterStr)){
                    spinnerCounter.setSelection(iii);
                    break;
                }
            }
        }
        // set current date
        if (currentDate != null && !currentDate.equals(getDateString(new Date()))) {
            // look for the same date in the spinner
            boolean found = false;
            String[] valDate = getResources().getStringArray(R.array.filter_date_event);
            // There is no break, so if more than one label matched, the last match would end up
            // selected.
            for (int iii = 0; iii < valDate.length; iii++){
                if (valDate[iii].equals(currentDate)){
                    spinnerDate.setSelection(iii);
                    found = true;
                }
            }
            // add date to spinner
            if (!found){
                // The date is not among the labels, so the adapter is rebuilt with the date
                // appended as the last entry and that entry is selected. The date listener reads
                // this extra entry back from position 4.
                String[] items = new String[valDate.length+1];
                System.arraycopy(valDate, 0, items, 0, valDate.length);
                items[items.length-1] = currentDate;
                ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getContext(),
                        R.layout.item_list_spinner,
                        items);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerDate.setAdapter(adapter);
                spinnerDate.setSelection(items.length-1);
            }
        } else if (currentDate != null) {
            // today's date is the "today" entry
            spinnerDate.setSelection(1);
        }
    }

    private void setListeners(){
        // When a counter is chosen, its name is turned back into an id with getCounterId, and the
        // list is reloaded for it with the current date filter.
        spinnerCounter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String currentCounterString = spinnerCounter.getItemAtPosition(position).toString();
                // get the id of the selected counter
                DBTableCounters myCounters = new DBTableCounters(getContext());
                myCounters.open();
                currentCounter = myCounters.getCounterId(currentCounterString);
                myCounters.close();
                // fill the list
                updateListEvent();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Positions follow the order of R.array.filter_date_event: 0 clears the filter
                // (null), 1 is today, 2 is yesterday, 3 opens a picker, 4 is the appended date.
                switch (position){
                    case 0:
                        // no date filter
                        currentDate=null;
                        break;
                    case 1:
                        // set currentDate as current date
                        currentDate =getDateString(new Date());
                        break;
                    case 2:
                        // set currentDate as one day earlier
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.DATE, -1);
                        currentDate =getDateString(cal.getTime());
                        break;
                    case 3:
                        // Picks the date the dialog opens on: today, or the date already appended
                        // at position 4. For example, an entry 09-11-… splits on dashes into day
                        // 9, month 11 and the year. The month is reduced to 10 because
                        // DatePickerDialog counts months from 0.
                        final Calendar c = Calendar.getInstance();
                        // store current or last saved date
                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH);
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        // More than four entries means a picked date has already been appended
                        // after the labels.
                        if (spinnerDate.getCount() > 4) {
                            day = Integer.parseInt(spinnerDate.getItemAtPosition(4).toString().split("-")[0]);
                            month = Integer.parseInt(spinnerDate.getItemAtPosition(4).toString().split("-")[1])-1;
                            year = Integer.parseInt(spinnerDate.getItemAtPosition(4).toString().split("-")[2]);
                        }
                        // set currentDate as the one selected
                        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                        // monthOfYear arrives zero based, so it is raised by one
                                        // before formatting. Day 7 with monthOfYear 2 becomes
                                        // 07-03- followed by the year, the same pattern
                                        // getDateString produces, so later comparisons with its
                                        // output match.
                                        monthOfYear++;
                                        currentDate = (dayOfMonth >= 10) ? String.valueOf(dayOfMonth) : "0" + dayOfMonth;
                                        currentDate += (monthOfYear >= 10) ? "-" + monthOfYear : "-0" + monthOfYear;
                                        currentDate += "-" + year;
                                        // The date spinner is rebuilt from the fixed labels plus
                                        // the new date, so the picked date stays visible and can
                                        // be selected again.
                                        String[] valDate = getResources().getStringArray(R.array.filter_date_event);
                                        String[] items = new String[valDate.length+1];
                                        System.arraycopy(valDate, 0, items, 0, valDate.length);
                                        items[items.length-1] = currentDate;
                                        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getContext(),
                                                R.layout.item_list_spinner,
                                                items);
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        spinnerDate.setAdapter(adapter);
                                        // Index 4 is where the extra date lands only while
                                        // R.array.filter_date_event holds exactly four entries, so
                                        // this equals items.length-1. Swapping the adapter can
                                        // fire onItemSelected again with position 4, which sets
                                        // currentDate to the same date and reloads the list.
                                        spinnerDate.setSelection(4);
                                        // fill the list
                                        updateListEvent();
                                    }
                                }, year, month, day);
                        // show() returns before the user picks anything, so currentDate still
                        // holds the previous filter when the list is reloaded after the switch.
                        // The picked date only takes effect in onDateSet.
                        datePickerDialog.show();
                        break;
                    case 4:
                        // the appended date
                        currentDate = spinnerDate.getItemAtPosition(4).toString();
                        break;
                }

                // fill the list
                updateListEvent();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    /**
     * Builds the swipe menu for each row and handles its three actions. Each action reads the
     * row's event id from myAdapter, changes the events table, and then calls updateListEvent so
     * the list reflects the change.
     */
    private void createListItemMenu() {
        // step 1. create a MenuCreator
        SwipeMenuLayout.SwipeMenuCreator creator = new SwipeMenuLayout.SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                // set item background
                deleteItem.setBackground();
                deleteItem.setBackgroundPressed();
                // set item width
                deleteItem.setWidth((int) getResources().getDimension(R.dimen.icon_menu_size));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_menu_delete);
                // add to menu
                menu.addMenuItem(deleteItem);

                // create "edit" item
                SwipeMenuItem editItem = new SwipeMenuItem(getContext());
                // set item background
                editItem.setBackground();
                editItem.setBackgroundPressed();
                // set item width
                editItem.setWidth((int) getResources().getDimension(R.dimen.icon_menu_size));
                // set a icon
                editItem.setIcon(R.drawable.ic_menu_edit);
                // add to menu
                menu.addMenuItem(editItem);

                // create "edit date" item
                SwipeMenuItem editDateItem = new SwipeMenuItem(getContext());
                // set item background
                editDateItem.setBackground();
                editDateItem.setBackgroundPressed();
                // set item width
                editDateItem.setWidth((int) getResources().getDimension(R.dimen.icon_menu_size));
                // set a icon
                editDateItem.setIcon(R.drawable.ic_menu_date);
                // add to menu
                menu.addMenuItem(editDateItem);

            }
        };
        // step 2. set MenuCreator
        myListView.addMenuCreator(creator);

        // step 3. define swipe direction
        myListView.setDirection(1);

        // step 4. listener for click on the action
        myListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            // position is the swiped row in the list, and index is the menu item tapped, following
            // the order the items were added in the creator.
            @Override
            public boolean onMenuItemClick(int position, int index) {

                // One helper is shared by the dialog callbacks below. Each callback opens and
                // closes it around its own calls, since they run later than this method.
                DBTableCountersEvents myEvents = new DBTableCountersEvents(getContext());

                switch (index) {
                    case 0:
                        // delete
                        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(getContext());
                        deleteDialog.setTitle(getString(R.string.delete_event_title));
                        deleteDialog.setMessage(getResources().getString(R.string.delete_event_message));
                        // Nothing is deleted until the user confirms. The snackbar gets 0 with the
                        // success text and 1 with the error text, depending on what deleteEvent
                        // returns.
                        deleteDialog.setPositiveButton(getString(R.string.dialog_action_delete),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // delete event
                                        myEvents.open();
                                        Log.i("myLog", "There are no counters so delete category");
                                        // The id is read from the adapter when the button is
                                        // pressed, using the row position captured when the menu
                                        // was tapped.
                                        if (myEvents.deleteEvent(myAdapter.getItemId(position))) {
                                            CustomSnackBar.show(getContext(), getView(),
                                                    getString(R.string.delete_event_message_success),
                                                    Snackbar.LENGTH_SHORT, 0);
                                        } else {
                                            CustomSnackBar.show(getContext(), getView(),
                                                    getString(R.string.delete_event_message_error),
                                                    Snackbar.LENGTH_SHORT, 1);
                                        }
                                        myEvents.close();
                                        // refresh the list
                                        updateListEvent();
                                    }
                                });
                        deleteDialog.setNegativeButton(getString(R.string.dialog_action_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDeleteDialog = deleteDialog.create();
                        alertDeleteDialog.show();
                        break;
                    case 1:
                        // update value
                        myEvents.open();
                        // The stored value is turned into text to prefill the input. If it parses
                        // as a whole number, the last two characters are cut off: 5.0 gives 5.0 %
                        // 1 == 0 and becomes 5, while 2.5 is kept as it is.
                        String eventValue = String.valueOf(myEvents.getCounterEventValue(myAdapter.getItemId(position)));
                        try {
                            float checkInt = Float.parseFloat(eventValue);
                            // if it has a decimal part equal to zero remove it
                            if (checkInt % 1 == 0) {
                                eventValue = eventValue.substring(0, eventValue.length() - 2);
                            }
                        } catch (Exception e) {
                            // Text that does not parse as a float is left untouched and shown as
                            // it is.
                            Log.i("myLog", "Not integer");
                        }
                        myEvents.close();
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                        dialog.setTitle(getString(R.string.update_event_title));
                        final EditText myInput = new EditText(getContext());
                        myInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        // The input accepts digits and a decimal point, matching the float that is
                        // parsed when the update is confirmed.
                        myInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        Log.i("myLog", eventValue);
                        myInput.setText(eventValue);
                        // Puts the cursor after the prefilled text so the user can edit from the
                        // end.
                        myInput.setSelection(eventValue.length());
                        dialog.setView(myInput);
                        dialog.setPositiveButton(getString(R.string.dialog_action_update),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.i("myLog", "There are no counters so delete category");
                                        float newValue;
                                        try {
                                            newValue = Float.parseFloat(myInput.getText().toString());
                                        } catch (NumberFormatException e) {
                                            // an empty value or a lone point is not a number
                                            CustomSnackBar.show(getContext(), getView(),
                                                    getString(R.string.update_event_message_error),
                                                    Snackbar.LENGTH_SHORT, 1);
                                            return;
                                        }
                                        // The database is only opened once the input has parsed,
                                        // so invalid text never reaches updateValueOfEvent.
                                        myEvents.open();
                                        if (myEvents.updateValueOfEvent(myAdapter.getItemId(position),
                                                newValue)) {
                                            CustomSnackBar.show(getContext(), getView(),
                                                    getString(R.string.update_event_message_success),
                                                    Snackbar.LENGTH_SHORT, 0);
                                        } else {
                                            CustomSnackBar.show(getContext(), getView(),
                                                    getString(R.string.update_event_message_error),
                                                    Snackbar.LENGTH_SHORT, 1);
                                        }
                                        myEvents.close();
                                        // refresh the list
                                        updateListEvent();
                                    }
                                });
                        dialog.setNegativeButton(getString(R.string.dialog_action_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = dialog.create();
                        alertDialog.show();
                        break;
                    case 2:
                        // edit date
                        myEvents.open();
                        // The stored date and time of the event set the starting values of both
                        // pickers.
                        Date eventDateTime = myEvents.getDateTimeEvent(myAdapter.getItemId(position));
                        myEvents.close();
                        // get date
                        final Calendar eventDateTimeCalendar = Calendar.getInstance();
                        // From this calendar the date picker takes the year, the zero-based month
                        // and the day, and the time picker takes the hour of day and the minute.
                        eventDateTimeCalendar.setTime(eventDateTime);
                        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                        // get date string
                                        DateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy",
                                                Locale.getDefault());
                                        // The picker's year, zero-based month and day go into a
                                        // Calendar, which the dd-MM-yyyy pattern (the same one
                                        // getDateString uses) then formats. Only the date part of
                                        // the Calendar is written out.
                                        Calendar newDateCal = Calendar.getInstance();
                                        newDateCal.set(view.getYear(), view.getMonth(),
                                                view.getDayOfMonth());
                                        String eventDate = myFormat.format(newDateCal.getTime());
                                        // update date
                                        myEvents.open();
                                        // The new date is saved before the time picker appears. If
                                        // the time dialog is dismissed without a choice, the event
                                        // keeps its new date with its old time.
                                        myEvents.updateDateOfEvent(myAdapter.getItemId(position),
                                                eventDate);
                                        myEvents.close();
                                        // get time
                                        TimePickerDialog timePickerDialog = new TimePickerDialog(
                                                getContext(),
                                                new TimePickerDialog.OnTimeSetListener() {
                                                    @Override
                                                    public void onTimeSet(TimePicker view,
                                                                          int hours,
                                                                          int minutes) {
                                                        // get time string
                                                        int hour, minute;
                                                        // getHour and getMinute need API level 23; on older
                                                        // devices the deprecated getCurrentHour and
                                                        // getCurrentMinute give the same values.
                                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                                            hour = view.getHour();
                                                            minute = view.getMinute();
                                                        } else {
                                                            hour = view.getCurrentHour();
                                                            minute = view.getCurrentMinute();
                                                        }
                                                        // Zero-pads both parts to HH:mm, so hour 9 and
                                                        // minute 5 become 09:05.
                                                        String eventTime = "";
                                                        if (hour < 10) eventTime += "0";
                                                        eventTime += hour + ":";
                                                        if (minute < 10) eventTime += "0";
                                                        eventTime += minute;
                                                        // update time
                                                        myEvents.open();
                                                        myEvents.updateTimeOfEvent(myAdapter.getItemId(position),
                                                                eventTime);
                                                        myEvents.close();
                                                        // fill the list
                                                        updateListEvent();
                                                    }
                                                }, eventDateTimeCalendar.get(Calendar.HOUR_OF_DAY),
                                                eventDateTimeCalendar.get(Calendar.MINUTE),
                                                true);
                                        // The time picker opens on the stored hour and minute in
                                        // 24-hour mode. It is shown from inside the date callback,
                                        // so the time is always asked after the date.
                                        timePickerDialog.show();
                                    }
                                }, eventDateTimeCalendar.get(Calendar.YEAR),
                                eventDateTimeCalendar.get(Calendar.MONTH),
                                eventDateTimeCalendar.get(Calendar.DAY_OF_MONTH));
                        // Only the date picker is shown here. The time picker follows from its
                        // callback.
                        datePickerDialog.show();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Reloads the list for currentCounter and currentDate, newest first by _id. An empty result
     * shows the firstMessage text in place of rows. A non-empty result hides it but keeps its
     * space in the layout.
     */
    private void updateListEvent(){
        DBTableCountersEvents myDBEvents = new DBTableCountersEvents(getContext());
        myDBEvents.open();

        Cursor cursor = myDBEvents.getCounterEventsOfCounterByDate(currentCounter,
                currentDate, "_id DESC");
        // A null cursor leaves the old adapter and the message as they were.
        if (cursor != null) {
            if (cursor.getCount() > 0) firstMessage.setVisibility(View.INVISIBLE);
            else firstMessage.setVisibility(View.VISIBLE);
            // the replaced adapter's cursor is closed
            if (myAdapter != null) myAdapter.getCursor().close();
            // A new adapter is made on every reload, so the list scrolls back to the top after
            // each change.
            myAdapter = new EventAdapter(getContext(), cursor);
            myListView.setAdapter(myAdapter);
        }
        myDBEvents.close();
    }

    /**
     * Formats a date as dd-MM-yyyy in the default locale, making a new SimpleDateFormat on each
     * call. Day 3 of the fourth month gives 03-04- followed by the four-digit year, the form that
     * the spinner entries and the stored filter strings are compared in.
     */
    private String getDateString(Date date){
        SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        return myFormat.format(date);
    }
}
