package it.brataren.mythingscounter;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.PointsGraphSeries;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

// Fragment to show statistics graphs

public class FragmentStatistics extends Fragment {

    private FrameLayout myContentGraph;
    private Spinner spinnerDate1;
    private Spinner spinnerDate2;
    private Spinner spinnerCounter;
    private Spinner spinnerUnit;
    private GraphView myGraph;
    private PointsGraphSeries<DataPoint> myPointSeries;
    private LineGraphSeries<DataPoint> myLineSeries;
    /**
     * Set by getDataPoints from the chosen range and unit. A value of 1 switches createGraph to a
     * single centred dot instead of a line.
     */
    private int element;	// Number of elements to be visualized [number of pair dates to calculate every day point]
    private double maxValue;
    private long currentDateFrom;
    private long currentDateTo;
    private long currentCounter;
    private String currentUnit;
    private boolean spinnerDate1FirstCall;
    private boolean spinnerDate2FirstCall;
    private boolean spinnerCounterFirstCall;
    private boolean spinnerUnitFirstCall;
    private DateFormat myDateFormat;


    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Setting initial values for attributes
        element = 1;           // 1 date is visible initially in FRAGMENT_STATISTICS
        // -1 means no counter chosen yet, and setCurrentCounter then takes the spinner's current
        // item.
        currentCounter = -1;   // Initial counter is -1 --> The first one
        currentDateFrom = new Date().getTime();
        currentDateTo = new Date().getTime();
        currentUnit = getString(R.string.preference_counters_sum_1); // 1 day
        spinnerDate1FirstCall = true;
        spinnerDate2FirstCall = true;
        spinnerCounterFirstCall = true;
        spinnerUnitFirstCall = true;

        if (savedState != null) {
            // The keys must match those written in onSaveInstanceState. Missing keys fall back to
            // today and the first counter.
            currentDateFrom = savedState.getLong("DATE_FILTER_FROM", new Date().getTime());
            currentDateTo = savedState.getLong("DATE_FILTER_TO", new Date().getTime());
            currentCounter = savedState.getLong("COUNTER_ITEM", -1);
            // Compared by text against the spinner items and the preference_counters_sum_*
            // strings, so those must match exactly.
            currentUnit = savedState.getString("UNIT_STEP", getString(R.string.preference_counters_sum_1));

            Log.i("myLog", "get current counter from bundle " + currentCounter);
        }

        Log.i("myLog", "OnCreate method");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedState) {

        View view = inflater.inflate(R.layout.fragment_statistics, container, false);

        myContentGraph = view.findViewById(R.id.content_graph);
        spinnerDate1 = view.findViewById(R.id.input_spinner_date_1);
        spinnerDate2 = view.findViewById(R.id.input_spinner_date_2);
        spinnerCounter = view.findViewById(R.id.input_spinner_counter);
        spinnerUnit = view.findViewById(R.id.input_spinner_unit);

        Log.i("myLog", "OnCreateView method");

        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // Store data before fragment destruction
        savedState.putLong("DATE_FILTER_FROM", currentDateFrom);
        savedState.putLong("DATE_FILTER_TO", currentDateTo);
        savedState.putLong("COUNTER_ITEM", currentCounter);
        savedState.putString("UNIT_STEP", currentUnit);
        super.onSaveInstanceState(savedState);
    }


    @Override
    public void onResume() {
        super.onResume();

        Log.i("myLog", "OnResume method");

        // Setting values for spinners
        setSpinnerStandardValue();

        // Set the current counter selected
        setCurrentCounter();

        // Initialization of spinners listeners
        setListeners();

        // Create a new graph
        createGraph();
    }


    /**
     * Set initial values for date spinners, unit spinner, counter spinner
     */
    private void setSpinnerStandardValue() {

        // Setting date_from spinner selections
        String[] dateFromItems = new String[2];
        dateFromItems[0] = Const.getDateString(new Date(currentDateFrom));
        dateFromItems[1] = getResources().getString(R.string.array_date_customized);
        final ArrayAdapter<String> adapterDate1 = new ArrayAdapter<>(getContext(), R.layout.item_list_spinner, dateFromItems);
        adapterDate1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDate1.setAdapter(adapterDate1);

        // Setting date 2 spinner selections
        String[] dateToItems = new String[2];
        dateToItems[0] = Const.getDateString(new Date(currentDateTo));
        dateToItems[1] = getResources().getString(R.string.array_date_customized);
        final ArrayAdapter<String> adapterDate2 = new ArrayAdapter<>(getContext(), R.layout.item_list_spinner, dateToItems);
        adapterDate2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDate2.setAdapter(adapterDate2);

        // Setting Unit spinner selections
        String[] unitItems = getResources().getStringArray(R.array.statistics_unit_step);
        ArrayAdapter<String> adapterUnit = new ArrayAdapter<>(getContext(), R.layout.item_list_spinner, unitItems);
        adapterUnit.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUnit.setAdapter(adapterUnit);

        // Set the current unit step in spinner
        for (int nEl = 0; nEl < spinnerUnit.getCount(); nEl++) {
            if (spinnerUnit.getItemAtPosition(nEl).toString().equals(currentUnit)) {
                spinnerUnit.setSelection(nEl);
                break;
            }
        }

        // Setting Counter spinner selections
        DBTableCounters dbTableCounters = new DBTableCounters(getContext());
        dbTableCounters.open();
        String[] counterItems = dbTableCounters.getCountersOrderedArray(false);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(getContext(), R.layout.item_list_spinner, counterItems);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCounter.setAdapter(adapter2);
        // The table is opened only for building the list and closed right after.
        dbTableCounters.close();
    }


    /**
     * Set spinnerCounter (counter selector), reading the current counter ID.
     * Select index given counter id
     */
    private void setCurrentCounter() {
        DBTableCounters myDbTableCounters;
        String value;

        myDbTableCounters = new DBTableCounters(getContext());
        myDbTableCounters.open();

        // Retrieve the counter ID from bundle
        if (currentCounter != -1) {
            // Get the counter String
            value = myDbTableCounters.getCounterString(currentCounter);
            // Select correct item in spinnerCounter
            for (int nEl = 0; nEl < spinnerCounter.getCount(); nEl++) {
                if (spinnerCounter.getItemAtPosition(nEl).toString().equals(value)) {
                    spinnerCounter.setSelection(nEl);
                    break;
                }
            }
        }
        else if (currentCounter == -1) {
            // If no counter stored, currentCounter is the selected element in the spinnerCounter
            currentCounter = myDbTableCounters.getCounterId(spinnerCounter.getSelectedItem().toString());
        }

        myDbTableCounters.close();
    }


    /**
     * Initialize listeners for spinners
     */
    private void setListeners() {

        // Spinner ListSelected Listener for Unit
        spinnerUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Store for later retrieving
                currentUnit = spinnerUnit.getItemAtPosition(position).toString();

                // Controlling first call
                if (spinnerUnitFirstCall) {
                    spinnerUnitFirstCall = false;
                }
                else {
                    // Look if new graph is created
                    Log.i("myLog", "Create new graph after unit selected");
                    refreshGraph();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Spinner ListSelected Listener for COUNTER
        spinnerCounter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                DBTableCounters myDbTableCounters = new DBTableCounters(getContext());

                // Storing for later retrieving
                myDbTableCounters.open();
                // The id is looked up from the displayed name on every selection, so names are
                // assumed to identify one counter.
                currentCounter = myDbTableCounters.getCounterId(spinnerCounter.getItemAtPosition(position).toString());
                myDbTableCounters.close();

                // Controlling first call
                if (spinnerCounterFirstCall) {
                    spinnerCounterFirstCall = false;
                }
                else {
                    // Look if new graph is created
                    Log.i("myLog", "Create new graph after counter selected");
                    refreshGraph();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Spinner ListSelected Listener for DATE 1
        spinnerDate1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Open calendar to define personal date
                if (position == 1) {
                    String myDate = spinnerDate1.getItemAtPosition(0).toString();
                    final int mDay = Integer.parseInt(myDate.split("-")[0]);
                    // DatePickerDialog uses zero-based months, while the spinner text is
                    // dd-MM-yyyy with a one-based month.
                    final int mMonth = Integer.parseInt(myDate.split("-")[1]) - 1;
                    final int mYear = Integer.parseInt(myDate.split("-")[2]);
                    final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                    // This turns the zero-based picker month back into one-based
                                    // before building the dd-MM-yyyy string. For example, day 5
                                    // with picker month 2 in 2024 gives "05-03-2024".
                                    month += 1;
                                    String sDay = (dayOfMonth >= 10) ? String.valueOf(dayOfMonth) : "0" + dayOfMonth;
                                    String sMonth = (month >= 10) ? "-" + month : "-0" + month;
                                    String date = sDay + sMonth + "-" + year;
                                    String[] dateToItems = new String[2];
                                    dateToItems[0] = date;
                                    dateToItems[1] = getResources().getString(R.string.array_date_customized);
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                                    Date d;
                                    try {
                                        d = sdf.parse(date);
                                        // Store for later retrieving
                                        currentDateFrom = d.getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // A new adapter replaces the shown date, and selecting item 0
                                    // fires onItemSelected again, which refreshes the graph once
                                    // the first call has passed.
                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),  R.layout.item_list_spinner, dateToItems);
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinnerDate1.setAdapter(adapter);
                                    spinnerDate1.setSelection(0);
                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Returning to item 0 lets "customized" be chosen again later, since
                            // re-selecting the item already selected would not fire a callback.
                            spinnerDate1.setSelection(0);
                            refreshGraph();
                        }
                    });
                    // The start date cannot be picked after the end date.
                    datePickerDialog.getDatePicker().setMaxDate(currentDateTo);
                    datePickerDialog.show();
                }

                // Controlling first call
                if (spinnerDate1FirstCall) {
                    spinnerDate1FirstCall = false;
                }
                else {
                    // Look if new graph is created
                    Log.i("myLog", "Create new graph after date 1 selected");
                    // Choosing "customized" also reaches this point, so the graph is refreshed
                    // before the picker returns a date.
                    refreshGraph();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Spinner ListSelected Listener for DATE 2
        spinnerDate2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Open calendar to define personal date
                if (position == 1) {
                    String myDate = spinnerDate2.getItemAtPosition(0).toString();
                    final int mDay = Integer.parseInt(myDate.split("-")[0]);
                    final int mMonth = Integer.parseInt(myDate.split("-")[1]) - 1;
                    final int mYear = Integer.parseInt(myDate.split("-")[2]);
                    final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                    month += 1;
                                    String sDay = (dayOfMonth >= 10) ? String.valueOf(dayOfMonth) : "0" + dayOfMonth;
                                    String sMonth = (month >= 10) ? "-" + month : "-0" + month;
                                    String date = sDay + sMonth + "-" + year;
                                    String[] dateToItems = new String[2];
                                    dateToItems[0] = date;
                                    dateToItems[1] = getResources().getString(R.string.array_date_customized);
                                    // Parsing the end date at 23:59:59 makes the range include the
                                    // whole last day, so the daily loop (nDate <= currentDateTo)
                                    // still reaches a point stamped at midnight of that day.
                                    String toEndDay = date + " 23:59:59";
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
                                    Date d;
                                    try {
                                        d = sdf.parse(toEndDay);
                                        // Store for later retrieving
                                        currentDateTo = d.getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.item_list_spinner, dateToItems);
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinnerDate2.setAdapter(adapter);
                                    spinnerDate2.setSelection(0);
                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            spinnerDate2.setSelection(0);
                            refreshGraph();
                        }
                    });
                    // The end date can only be picked between the start date and now.
                    datePickerDialog.getDatePicker().setMinDate(currentDateFrom);
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datePickerDialog.show();
                }

                // Controlling first call
                if (spinnerDate2FirstCall) {
                    spinnerDate2FirstCall = false;
                }
                else {
                    // Look if new graph is created
                    Log.i("myLog", "Create new graph after date 2 selected");
                    refreshGraph();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    /**
     * Refresh completely GraphView
     */
    private void refreshGraph() {
        // Series are reused across rebuilds through resetData, so they are detached from the old
        // view before a new GraphView is created.
        myGraph.removeAllSeries();
        createGraph();
        // The graph is redrawn again 250 ms later, and its labels are recomputed then as well,
        // after the replaced view has been laid out.
        myGraph.postDelayed(new Runnable() {
            @Override
            public void run() {
                myGraph.invalidate();
                myGraph.getGridLabelRenderer().invalidate(false,false);
                Log.i("myLog", "Post invalidate 1");
            }
        }, 250);
    }


    /**
     * Create a new GraphView
     */
    private void createGraph() {

        Log.i("myLog", "Create new graph");

        // Get the datapoints to visualize in graph
        DataPoint[] dataPoints = getDataPoints();

        // Init Calendar
        final Calendar myCalendar = Calendar.getInstance();

        // Retrieve padding from resources
        int padding = (int) getContext().getResources().getDimension(R.dimen.activity_padding);

        // Remove previous view
        myContentGraph.removeView(myGraph);

        // Init Graph
        myGraph = new GraphView(getContext());

        // Setting background: BORDER like elevation
        myGraph.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.side_graph));
        myGraph.setPadding(padding, padding, padding, padding);
        // Elevation is applied only above API 21, and the background drawable alone gives the
        // border otherwise.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            myGraph.setElevation(5.0f);
        }

        // Create new series for Points graph
        if (element == 1) {
            if (myPointSeries == null) {
                // Create the points only if the series is not existing
                // Add the data series (create dots)
                myPointSeries = new PointsGraphSeries<>(dataPoints);
            }
            else {
                // Create a new points value(to ovveride default DataPoints)
                myPointSeries.resetData(dataPoints);
            }

            // Add the data to graph
            myGraph.addSeries(myPointSeries);
            Log.i("myLog", "Add new point series");

            // Setting viewport
            myGraph.getViewport().setYAxisBoundsManual(true);
            myGraph.getViewport().setXAxisBoundsManual(true);

            // Labels for Grid
            myGraph.getGridLabelRenderer().setNumVerticalLabels(5);
            myGraph.getGridLabelRenderer().setNumHorizontalLabels(3);

            // Set vertical max value: new BigDecimal for display
            BigDecimal maxY = new BigDecimal((maxValue != 0) ? 2*maxValue : 1);
            Log.i("myLog", "Max y value is " + maxY.floatValue());
            myGraph.getViewport().setMinY(0);
            myGraph.getViewport().setMaxY(maxY.doubleValue());

            // Set max/min value on x for horizontal position of point:
            // the dots are position in the middle of the horizontal part of the grid
            myGraph.getViewport().setMinX(0);
            // The single point sits at x = currentDateFrom, so an axis from 0 to twice that value
            // puts it in the horizontal middle; for example, a point at 1000 on an axis from 0 to
            // 2000 is centred.
            myGraph.getViewport().setMaxX(2*currentDateFrom);

            Log.i("myLog", "Max x value is " + currentDateFrom);

            myGraph.getViewport().setScrollable(false);
            myGraph.getViewport().setScalable(false);
            myGraph.getGridLabelRenderer().setHumanRounding(false);

            // Create datapoints in the first part of the grid
            Date currentDate = new Date(currentDateFrom);
            myCalendar.setTime(currentDate);
            myCalendar.add(Calendar.DATE, 1);
        }
        else {
            if (myLineSeries == null) {
                // If the myLineSeries is not existing: create the series
                myLineSeries = new LineGraphSeries<>(dataPoints);
            } else {
                // If the myLineSeries is existing: override the datapoints of myLineSeries
                myLineSeries.resetData(dataPoints);
            }

            // Generate a new current series
            myLineSeries = new LineGraphSeries<>(dataPoints);

            // Get preferred number of element visible (by default 5)
            SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The preference is stored as text, defaulting to 5. A non-numeric value makes
            // parseInt throw.
            int nElement = Integer.parseInt(mSettings.getString("statistics_element", "5"));

            // Setting the number of element to visualized: remaining or default (current, or 5)
            int nElementView = Math.min(element, nElement);

            Log.i("myLog", "Element to view " + nElementView);

            // Setting the points in series
            myGraph.addSeries(myLineSeries);

            // Labels for Grid
            myGraph.getGridLabelRenderer().setHumanRounding(false);
            myGraph.getGridLabelRenderer().setNumVerticalLabels(5);
            myGraph.getGridLabelRenderer().setNumHorizontalLabels(nElementView);

            // Setting viewport
            myGraph.getViewport().setYAxisBoundsManual(true);
            myGraph.getViewport().setXAxisBoundsManual(true);
            myGraph.getViewport().setMinY(0);
            // Set vertical max value = to 1.5*max
            myGraph.getViewport().setMaxY((maxValue != 0) ? 1.5*maxValue : 1);

            myCalendar.setTime(new Date(currentDateFrom));
            Log.i("myLog", "element View " + nElementView);
            // Only these three unit strings widen the window. With any other unit, maxX stays
            // equal to minX.
            if (currentUnit.equals(getString(R.string.preference_counters_sum_1))) {
                // nElementView is never above nElement, so the window always spans nElementView-1
                // units after the start. For example, 10 days with 5 visible gives an axis from
                // day 1 to day 5, and the rest is reached by scrolling.
                myCalendar.add(Calendar.DATE, (nElementView <= nElement) ?  nElementView-1 : nElement);
            }
            if (currentUnit.equals(getString(R.string.preference_counters_sum_3))) {
                myCalendar.add(Calendar.MONTH, (nElementView <= nElement) ?  nElementView-1 : nElement);
            }
            if (currentUnit.equals(getString(R.string.preference_counters_sum_4))) {
                myCalendar.add(Calendar.YEAR, (nElementView <= nElement) ?  nElementView-1 : nElement);
            }

            // Set date from - to
            myGraph.getViewport().setMinX(currentDateFrom);
            myGraph.getViewport().setMaxX(myCalendar.getTime().getTime());
            Log.i("myLog", "Min x " + currentDateFrom);
            Log.i("myLog", "Max x " + myCalendar.getTime().getTime());

            // Make x scrollable and scalable if there are more elements than visible ones
            if (element > nElementView) {
                myGraph.getViewport().setScrollable(true);
                myGraph.getViewport().setScalable(true);
            }
        }

        // Setting height of horizontal labels
        myGraph.getGridLabelRenderer().setLabelHorizontalHeight(32);

        // Setting the width of vertical labels in order to fill the label width
        int charDimension = 16;
        // maxValue is a double, so its text always has a decimal part, for example "12.5" or
        // "0.0".
        String valueString = String.valueOf(maxValue);
        int nChars = Math.min(valueString.length(), 6);
        // 16 px per character, capped at 6 characters, plus 10: "12.5" gives 4*16+10 = 74 px, and
        // "0.0" gives 58 px.
        myGraph.getGridLabelRenderer().setLabelVerticalWidth(nChars * charDimension + 10);

        // Set the date on horizontal axis
        myGraph.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(getContext(), myDateFormat));

        // Update graph
        myGraph.invalidate();

        // Add graph to its container
        myContentGraph.addView(myGraph);
    }


    /**
     * Retrieve datapoints to draw line graph o point graph
     * @return Arrays of DataPoint
     */
    private DataPoint[] getDataPoints() {

        // Dates are passed to the event table as dd-MM-yyyy strings. For the monthly and yearly
        // lookups the day and month still appear in the string.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        DBTableCountersEvents myDbTableCountersEvents = new DBTableCountersEvents(getContext());
        Calendar myCalendar = Calendar.getInstance();

        myDbTableCountersEvents.open();

        // Set the default value if no element are present
        DataPoint[] dataPoints = new DataPoint[1];

        // Format of Date in the labels horizontal
        myDateFormat = new SimpleDateFormat("dd-MM", Locale.getDefault());

        // Set the default maximum Vertical Value as 0
        maxValue = 0;

        Log.i("myLog", "Current date from " + currentDateFrom);
        Log.i("myLog", "Current date to " + currentDateTo);

        // Selecting a daily, monthly or yearly statistics
        if (currentUnit.equals(getString(R.string.preference_counters_sum_1))) {
            // Daily statistic
            long nDate = currentDateFrom;
            Log.i("myLog", "Daily statistics");
            // Calculate the number of days between dates
            long diffInMillisec = currentDateTo - currentDateFrom;
            // Only whole days count, and 1 is added for the first day. For example, 1 March 00:00
            // to 3 March 23:59:59 is 2 days plus 86399 seconds, which truncates to 2 and gives 3
            // points.
            element = (int) TimeUnit.DAYS.convert(diffInMillisec, TimeUnit.MILLISECONDS) + 1;
            Log.i("myLog", "element " + element);
            dataPoints = new DataPoint[element];
            // Format of Date in the labels horizontal
            myDateFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());
            int i = 0;
            while (nDate <= currentDateTo) {
                // Select the value for every date
                String date = sdf.format(nDate);
                // One query per day in the range, so long ranges mean many database reads.
                float value = myDbTableCountersEvents.getCounterEventValueByDate(currentCounter, date);

                // New maximum vertical value found
                if (maxValue < value) {
                    maxValue = value;
                }

                // Build the point to visualize in graph
                dataPoints[i] = new DataPoint(nDate, value);
                Log.i("myLog", "new line: " + nDate + ";" + value);
                // Retrieve next date from nDate
                myCalendar.setTime(new Date(nDate));
                // The calendar steps one calendar day rather than adding a fixed 24 hours.
                myCalendar.add(Calendar.DATE, 1);
                nDate = myCalendar.getTime().getTime();
                // Increase index in dataPoints
                i += 1;
            }
        }
        else if (currentUnit.equals(getString(R.string.preference_counters_sum_3))) {
            // Monthly statistic
            long nDate = currentDateFrom;
            Log.i("myLog", "Monthly statistics");

            // Calculate the number of month between dates: from first day of first month
            // to last day of last month in order to select all data for a full month
            myCalendar.setTime(new Date(currentDateTo));
            // The loop runs up to the last day of the end month, keeping the time of day of
            // currentDateTo, so the final month is reached even when the start day-of-month is
            // later than the end day.
            myCalendar.set(Calendar.DATE,  myCalendar.getActualMaximum(Calendar.DATE));
            long lastDayOfMonth = myCalendar.getTime().getTime();

            Calendar cal1 = new GregorianCalendar();
            cal1.setTime(new Date(currentDateFrom));
            Calendar cal2 = new GregorianCalendar();
            cal2.setTime(new Date(currentDateTo));
            int year = cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);
            int month1 = cal1.get(Calendar.MONTH);
            int month2 = cal2.get(Calendar.MONTH);
            // Month difference across years: Nov 2023 to Feb 2024 gives 1 - 10 + 12*1 = 3 months,
            // so 4 points.
            int months =  month2 - month1 + (12 * year);
            element = months + 1;
            Log.i("myLog", "End " + month2 + " - start " + month1 + " - element " + element);

            dataPoints = new DataPoint[element];
            // Format of Date in the labels horizontal
            myDateFormat = new SimpleDateFormat("MM/yy", Locale.getDefault());
            int i = 0;
            while (nDate <= lastDayOfMonth) {
                // Select the value for every date
                String date = sdf.format(nDate);
                float value = myDbTableCountersEvents.getCounterEventValueByMonth(currentCounter, date);

                // New maximum vertical value found
                if (maxValue < value) {
                    maxValue = value;
                }

                // Build the point to visualize in graph
                dataPoints[i] = new DataPoint(nDate, value);
                Log.i("myLog", "new line: " + nDate + ";" + value);
                // Retrieve next date from nDate : add one month for next point
                myCalendar.setTime(new Date(nDate));
                // Each step starts from the previous point, so a day clamped by a short month
                // stays clamped. For example, 31 Jan becomes 28 or 29 Feb, and every later month
                // then uses that day.
                myCalendar.add(Calendar.MONTH, 1);
                nDate = myCalendar.getTime().getTime();
                // Increase index in dataPoints
                i += 1;
            }
        }
        else if (currentUnit.equals(getString(R.string.preference_counters_sum_4))) {
            // Yearly statistic
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(currentDateTo));
            int yearTo = cal.get(Calendar.YEAR);
            // cal is left at currentDateFrom on purpose, because the loop below starts from it and
            // steps one year at a time.
            cal.setTime(new Date(currentDateFrom));
            int yearFrom = cal.get(Calendar.YEAR);
            Log.i("myLog", "Yearly statistics");

            // Calculate the number of years between dates
            Calendar cal1 = new GregorianCalendar();
            cal1.setTime(new Date(currentDateFrom));
            Calendar cal2 = new GregorianCalendar();
            cal2.setTime(new Date(currentDateTo));
            int years1 = cal1.get(Calendar.YEAR);
            int years2 = cal2.get(Calendar.YEAR);
            // Calendar years counted inclusively: 2022 to 2024 gives 3 points.
            element = years2 - years1 + 1;
            Log.i("myLog", "End " + years2 + " - start " + years1 + " - element " + element);

            dataPoints = new DataPoint[element];
            // Format of Date in the labels horizontal
            myDateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            int i = 0;
            // yearFrom only counts iterations, and the point's x comes from cal, which keeps
            // currentDateFrom's day and month.
            while (yearFrom <= yearTo) {
                // Select the value for every date
                String date = sdf.format(cal.getTime());
                float value = myDbTableCountersEvents.getCounterEventValueByYear(currentCounter, date);

                // New maximum vertical value found
                if (maxValue < value) {
                    maxValue = value;
                }

                // Build the point to visualize in graph
                dataPoints[i] = new DataPoint(cal.getTime().getTime(), value);
                Log.i("myLog", "new line: " + cal.getTime().getTime() + ";" + value);

                // Set year for next point
                cal.add(Calendar.YEAR, 1);
                // Increase index in dataPoints
                yearFrom += 1;
                i += 1;
            }
        }

        myDbTableCountersEvents.close();

        return dataPoints;
    }

}
