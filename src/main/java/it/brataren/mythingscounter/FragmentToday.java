/*
 * Shows a line graph of one counter's event values summed per hour of a single day, with one
 * spinner choosing the counter and another choosing the day. The counter id and date string are
 * fields set in onCreate from the arguments or saved state, saved again in onSaveInstanceState,
 * and read by createGraph. Each onResume refills both spinners, restores the counter selection,
 * attaches the listeners and redraws, and every listener callback updates a field and redraws.
 * createGraph gets its points from getSeriesOfCounter, which takes the per-hour totals and their
 * extreme value from getArrayValues as a Series.
 */
package it.brataren.mythingscounter;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.util.Calendar;
import java.util.Date;

public class FragmentToday extends Fragment {

    private Spinner spinnerCounter;
    private Spinner spinnerDate;

    /**
     * Database id of the counter being graphed; -1 means none, and then createGraph leaves the
     * graph empty.
     */
    private long currentCounter;
    /**
     * Day to graph as a dash-separated day, month, year string, the form onDateSet builds and the
     * picker branch parses back.
     */
    private String currentDate;

    private GraphView myGraphView;

    public FragmentToday() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks no counter, and a missing "COUNTER_ITEM" argument falls back to it as well.
        currentCounter = -1;

        //If activity is created for a particular item, store the id
        Bundle args = getArguments();
        if (args != null)
            currentCounter = getArguments().getLong("COUNTER_ITEM", -1);

        //Current date is today
        currentDate = Const.getDateString(new Date());

        // Saved state overrides the arguments, so a recreated fragment keeps the counter and day
        // chosen in the spinners rather than the ones it was opened with.
        if (savedInstanceState != null) {
            currentCounter = savedInstanceState.getLong("COUNTER_ITEM", -1);
            currentDate = savedInstanceState.getString("DATE_FILTER");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_today, container, false);

        spinnerCounter = v.findViewById(R.id.input_spinner_counter);
        spinnerDate = v.findViewById(R.id.input_spinner_date);

        myGraphView = v.findViewById(R.id.graph);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //save instance state
        outState.putLong("COUNTER_ITEM", currentCounter);
        outState.putString("DATE_FILTER", currentDate);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Order matters: setCurrentCounter can only search the spinner once it has an adapter, and
        // the selection is restored before the listeners are attached so the selection the
        // listener then reports is the stored counter, not the first entry.
        setSpinnerValues();
        setCurrentCounter();
        setListeners();
        // Draws once directly; the listeners redraw again whenever the spinners report a
        // selection.
        createGraph();
    }

    private void setSpinnerValues() {
        // Each database use opens and closes its own helper around the query.
        DBTableCounters dbTableCounters = new DBTableCounters(getContext());
        dbTableCounters.open();

        //Set possible counter
        String[] staticCounters = dbTableCounters.getCountersOrderedArray(false);
        // The adapter holds counter names, not ids, so the counter listener maps a chosen name
        // back to an id with getCounterId.
        ArrayAdapter<String> adapterCounters = new ArrayAdapter<>(getContext(), R.layout.item_list_spinner, staticCounters);
        adapterCounters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCounter.setAdapter(adapterCounters);
        dbTableCounters.close();

        //Set possible dates value
        String[] staticDates = getResources().getStringArray(R.array.filter_date_today);
        // Unless currentDate is null or equals one of the three labels, it is appended as a fourth
        // entry at index 3, the slot the date listener reads for a custom date; a date other than
        // today's is selected there, so a resume keeps it.
        if (currentDate == null || currentDate.equals(getString(R.string.array_date_today)) || currentDate.equals(getString(R.string.array_date_yesterday)) || currentDate.equals(getString(R.string.array_date_customized))) {
            //Skip because already exists
        } else {
            //Add new value to the last
            String[] tempStaticDates = new String[staticDates.length + 1];
            System.arraycopy(staticDates, 0, tempStaticDates, 0, staticDates.length);
            tempStaticDates[tempStaticDates.length - 1] = currentDate;

            staticDates = tempStaticDates;
        }
        ArrayAdapter<String> adapterDate = new ArrayAdapter<>(getContext(), R.layout.item_list_spinner, staticDates);
        adapterDate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDate.setAdapter(adapterDate);
        // Position 3 is selected only for a past day; today's date, though appended, leaves the
        // selection on position 0, which also means today.
        if (staticDates.length > 3 && !currentDate.equals(Const.getDateString(new Date())))
            spinnerDate.setSelection(3);
    }

    private void setCurrentCounter() {
        //get current selected counter on spinner
        String counterStr = "";
        // Only a stored counter is looked up; with -1 the spinner keeps its first entry and the
        // listener adopts that counter's id.
        if (currentCounter != -1) {
            DBTableCounters dbTableCounters = new DBTableCounters(getContext());
            dbTableCounters.open();
            counterStr = dbTableCounters.getCounterString(currentCounter);

            //update spinner using string
            for (int i = 0; i < spinnerCounter.getCount(); i++) {
                // Matches on the display string because the adapter holds names; with no match the
                // selection is left unchanged.
                if (spinnerCounter.getItemAtPosition(i).toString().equals(counterStr)) {
                    spinnerCounter.setSelection(i);
                    break;
                }
            }
            dbTableCounters.close();
        }
    }

    private void setListeners() {
        spinnerCounter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                DBTableCounters dbTableCounters = new DBTableCounters(getContext());
                dbTableCounters.open();
                // The chosen name is turned back into an id, so the graph follows whatever id
                // getCounterId returns for that name.
                currentCounter = dbTableCounters.getCounterId(spinnerCounter.getItemAtPosition(pos).toString());
                dbTableCounters.close();

                createGraph();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Positions follow the date resource array: 0 today, 1 yesterday, 2 opens a
                // picker, 3 the appended custom date.
                switch (pos) {
                    case 0: {
                        currentDate = Const.getDateString(new Date());
                        break;
                    }
                    case 1: {
                        Calendar calendar = Calendar.getInstance();
                        // Subtracting a day through Calendar carries across month and year
                        // boundaries.
                        calendar.add(Calendar.DATE, -1);
                        currentDate = Const.getDateString(calendar.getTime());
                        break;
                    }
                    case 2: {
                        Calendar cal = Calendar.getInstance();
                        int year = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH);
                        int day = cal.get(Calendar.DAY_OF_MONTH);

                        // When a custom date is listed, the picker opens on it: the entry is split
                        // on dashes as day, month, year, and the month drops by one because
                        // Calendar months start at 0.
                        if (spinnerDate.getCount() > 3) {
                            String selected = spinnerDate.getItemAtPosition(3).toString();
                            day = Integer.parseInt(selected.split("-")[0]);
                            month = Integer.parseInt(selected.split("-")[1]) - 1;
                            year = Integer.parseInt(selected.split("-")[2]);
                        }

                        // The dialog is asynchronous: this branch breaks and redraws with the old
                        // date at once, and the picked date takes effect later through the
                        // selection of position 3.
                        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                //Add one to month because it starts from 0
                                month += 1;

                                //build standard string for a date
                                currentDate = dayOfMonth >= 10 ? String.valueOf(dayOfMonth) : "0" + dayOfMonth;
                                // Day and month are padded to two digits, so day 7 with month
                                // index 8 gives "07-09-" followed by the year.
                                currentDate += month >= 10 ? "-" + month : "-0" + month;
                                currentDate += "-" + year;

                                //Add new value to the last
                                String[] staticDates = getResources().getStringArray(R.array.filter_date_today);
                                // The adapter is rebuilt from the resource array plus the new
                                // date, so an earlier custom entry is replaced rather than
                                // stacked.
                                String[] tempStaticDates = new String[staticDates.length + 1];
                                System.arraycopy(staticDates, 0, tempStaticDates, 0, staticDates.length);
                                tempStaticDates[tempStaticDates.length - 1] = currentDate;

                                //Set possible dates value
                                ArrayAdapter<String> adapterDate = new ArrayAdapter<>(getContext(), R.layout.item_list_spinner, tempStaticDates);
                                adapterDate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerDate.setAdapter(adapterDate);
                                // Moving from position 2 to 3 fires this listener again, whose
                                // case 3 copies the new entry into currentDate and redraws.
                                spinnerDate.setSelection(3);
                            }
                        }, year, month, day);
                        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // Cancelling moves the selection off the picker entry back to the
                                // custom date, so choosing the picker entry again counts as a new
                                // selection and reopens the dialog.
                                spinnerDate.setSelection(3);
                                createGraph();
                            }
                        });

                        //Must be on the past
                        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                        datePickerDialog.show();
                        break;
                    }
                    case 3: {
                        //customized date
                        Log.i("myLog", "current date " + currentDate);
                        // The entry text is the date string itself, so it goes to the events query
                        // unchanged.
                        currentDate = spinnerDate.getSelectedItem().toString();
                        Log.i("myLog", "current date after " + currentDate);
                        break;
                    }
                    default:
                        break;
                }

                createGraph();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                //Do nothing
            }
        });
    }

    private void createGraph() {
        // Old series are cleared first so a change of counter or day replaces the line instead of
        // adding another.
        myGraphView.removeAllSeries();

        if (currentCounter != -1) {
            LineGraphSeries<DataPoint> series = getSeriesOfCounter(currentCounter);
            myGraphView.addSeries(series);
        }
    }

    /**
     * Based on current counter, return a serie of hour data
     *
     * @param counterId id curent counter
     * @return series hour data
     */
    private LineGraphSeries<DataPoint> getSeriesOfCounter(long counterId) {
        // The resource values become the x coordinates; the loop below reads 25 of them.
        int[] timeHours = getResources().getIntArray(R.array.graph_label_hours_value);
        double[] timeArray = new double[timeHours.length];
        for (int i = 0; i < timeHours.length; i++)
            timeArray[i] = timeHours[i];

        Series s = getArrayValues(counterId);
        double[] array = s.values;
        double maxValue = s.maxValue;

        Log.i("myLog", "createGraph - Create new graphic for counter " + currentCounter);

        //Create graph
        Log.i("myLog", "createGraph - create based array data HOUR_POINT");

        // The y range gets half the extreme as headroom: an extreme of 8 gives 0 to 12, one of -4
        // gives -6 to 0, and with no events both bounds are 0.
        myGraphView.getViewport().setYAxisBoundsManual(true);
        if (maxValue < 0) {
            myGraphView.getViewport().setMinY(maxValue + (maxValue / 2.0d));
            myGraphView.getViewport().setMaxY(0);
        } else {
            myGraphView.getViewport().setMinY(0);
            myGraphView.getViewport().setMaxY(maxValue + (maxValue / 2.0d));
        }

        //Get hour to see
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The preference is stored as a string and parsed into the number of hours visible at
        // once; scrolling and scaling reach the rest of the points.
        String hourToSee = sharedPrefs.getString("statistics_hour", "12");
        int h = Integer.parseInt(hourToSee);

        myGraphView.getViewport().setXAxisBoundsManual(true);
        myGraphView.getViewport().setMinX(0);
        myGraphView.getViewport().setMaxX(h);
        myGraphView.getViewport().setScrollable(true);
        myGraphView.getViewport().setScalable(true);
        myGraphView.getGridLabelRenderer().setHumanRounding(true);
        myGraphView.getGridLabelRenderer().setHighlightZeroLines(false);

        //One point for each hour value
        DataPoint[] dataPoint = new DataPoint[25];
        // Exactly 25 points are built, one per slot from getArrayValues, so the hour resource must
        // hold at least 25 values.
        for (int i = 0; i < 25; i++) {
            dataPoint[i] = new DataPoint(timeArray[i], array[i]);
            Log.i("myLog", "createGraph - Create new point with value: " + array[i] + ";" + timeArray[i]);
        }
        myGraphView.getGridLabelRenderer().setLabelHorizontalHeight(32);

        //Automatically set vertical width dimension based on max value of list
        int verticalLength = String.valueOf(maxValue).length();
        // Width follows the decimal text of the extreme: 12.5 is "12.5", 4 characters, giving 4 *
        // 16 + 10 = 74, and the cap of 6 characters limits it to 106.
        int correctLength = Math.min(verticalLength, 6);
        myGraphView.getGridLabelRenderer().setLabelVerticalWidth((correctLength * 16) + 10);

        return new LineGraphSeries<>(dataPoint);
    }

    /**
     * Based on current counter, return an array of value divided by hour for a 24hour day
     *
     * @param counterId id curent counter
     * @return array with value divided by hour
     */
    private Series getArrayValues(long counterId) {
        // Extreme so far: it starts at 0, moves down for negative totals or up for positive ones,
        // and stays 0 when there are no events.
        double maxValue = 0;
        //array per ora
        int[] timeHours = getResources().getIntArray(R.array.graph_label_hours_value);
        // Always 25 hourly totals, 0 by default, so slots the walk never reaches keep 0.
        double[] dataHours = new double[25];

        DBTableCountersEvents dbTableCountersEvents = new DBTableCountersEvents(getContext());
        dbTableCountersEvents.open();
        // Events of one counter on currentDate, ordered by time so hours arrive in ascending
        // order.
        Cursor cursor = dbTableCountersEvents.getCounterEventsOfCounterByDate(counterId, currentDate, "time ASC"); //create stats for all day
        if (cursor != null) {
            //check data
            while (cursor.moveToNext()) {
                // This loop only logs, and it leaves the cursor past the last row, which is why
                // moveToFirst is called before the walk.
                Log.i("myLog", "element " + cursor.getString(cursor.getColumnIndexOrThrow("_id")) + ";" +
                        cursor.getString(cursor.getColumnIndexOrThrow("counter_id")) + ";" +
                        cursor.getString(cursor.getColumnIndexOrThrow("date")) + ";" +
                        cursor.getString(cursor.getColumnIndexOrThrow("time")) + ";" +
                        cursor.getString(cursor.getColumnIndexOrThrow("value")) + ";");
            }

            Log.i("myLog", "cursor is not null");
            if (cursor.getCount() > 0) {
                //Build data Hours
                int countHours = 0;
                float current = 0;
                // A merge walk over rows and hour slots: a row whose hour matches the current slot
                // is added and the cursor advances, while a row of another hour closes the slot
                // and is tested again against the next one. With slots 0, 1, 2 and rows at hours
                // 0, 0, 2 with values 2, 3, 4, slot 0 gets 5, slot 1 gets 0, slot 2 gets 4 and the
                // extreme is 5.
                cursor.moveToFirst();
                do {
                    int currentHour = timeHours[countHours];
                    // The hour is read from the first two characters of the time column, so stored
                    // times must begin with a two-digit hour.
                    String hourDB = cursor.getString(cursor.getColumnIndexOrThrow("time")).substring(0, 2);
                    Log.i("myLog", "createGraph - Current checkHour " + currentHour + ":00 and current event time " + hourDB + ":00");
                    if (currentHour == Integer.parseInt(hourDB)) {
                        current += cursor.getFloat(cursor.getColumnIndexOrThrow("value"));
                        Log.i("myLog", "createGraph - Check " + currentHour + ":00 total value " + current);
                        // The last row has to close its own slot here, since no later row will
                        // reach the else branch.
                        if (cursor.moveToNext()) {
                            //There is a next element
                        } else {
                            //End of db
                            dataHours[countHours] = current;

                            //Check if max value is increased or decreased
                            if (current < 0) {
                                //max value must be the minor of negative elements
                                if (maxValue > current)
                                    maxValue = current;
                            } else {
                                //max value must be the major of positive elements
                                if (maxValue < current)
                                    maxValue = current;
                            }

                            // Slots after the last event are set to 0, and the break ends the
                            // otherwise endless loop.
                            for (int j = countHours + 1; j < timeHours.length; j++) {
                                //set count to 0 because no next elements
                                dataHours[j] = 0;

                                Log.i("myLog", "createGraph - Set time " + timeHours[j] + " value to 0");
                            }

                            break;
                        }
                    } else {
                        // No more events for this hour: its total, 0 if none, is stored and the
                        // next slot begins. A negative total lowers the extreme, a positive one
                        // raises it.
                        Log.i("myLog", "createGraph - There are no event time " + currentHour + ":00 so increment value");
                        //There are no elements for current hour so value must be SET and INCREMENT current hour
                        dataHours[countHours] = current;

                        //Check if max value is increased or decreased
                        if (current < 0) {
                            if (maxValue > current)
                                maxValue = current;
                        } else if (current > 0 && maxValue < current)
                            maxValue = current;

                        //Increase hour and reset current measure value
                        countHours++;
                        Log.i("myLog", "createGraph - currentArrays " + countHours);
                        current = 0;
                    }
                    Log.i("myLog", "max value " + maxValue);
                } while (true);
            }
            // The cursor is closed only when the query returned one; with no cursor or no rows all
            // totals stay 0.
            cursor.close();
        }

        dbTableCountersEvents.close();

        // Totals and extreme go back together so getSeriesOfCounter can set both the points and
        // the y range from a single query.
        Series s = new Series();
        s.values = dataHours;
        s.maxValue = maxValue;
        return s;
    }
}
