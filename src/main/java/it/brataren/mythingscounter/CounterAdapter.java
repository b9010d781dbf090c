/*
 * Binds each counter row of a cursor to a list item that shows the name, unit symbol and a running
 * total, with buttons to raise or lower it. A tap writes an event of the counter's minimum step
 * and a long press writes one of its maximum step, negated for the decrease button. Each write
 * also bumps the counter's frequency, then the total is read again from the database and shown.
 * Every database step opens its own table manager and closes it once done.
 */
package it.brataren.mythingscounter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;

/**
 * Adatper class for the counters fragment
 * Manage the functions of increasing and decreasing counters
 */

class CounterAdapter extends CursorAdapter {

    /**
     * Kept for the click listeners, which run after bindView returns and need it for vibration,
     * colours and database access.
     */
    private final Context myContext;

    public CounterAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);

        myContext = context;

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

        return LayoutInflater.from(context).inflate(R.layout.item_list_counter, viewGroup, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Find fields to populate in inflated template
        TextView myNameField = view.findViewById(R.id.item_list_name);
        TextView myUnitField = view.findViewById(R.id.text_view_unit_measure);
        final ImageView myIncrementButton = view.findViewById(R.id.button_action_increase);
        final ImageView myDecrementButton = view.findViewById(R.id.button_action_decrease);

        // Setup button data
        final long id = cursor.getLong(cursor.getColumnIndexOrThrow(DBSchema.TableCounters._ID));
        // Minimum and maximum are captured as final locals so the listeners can use them as the
        // short and long step sizes.
        final float valueMin = cursor.getFloat(cursor.getColumnIndexOrThrow(DBSchema.TableCounters.MIN_VALUE));
        final float valueMax = cursor.getFloat(cursor.getColumnIndexOrThrow(DBSchema.TableCounters.MAX_VALUE));

        final TextView myValue = view.findViewById(R.id.text_view_value_measure);

        // Populate fields with extracted properties
        String name = cursor.getString(cursor.getColumnIndexOrThrow(DBSchema.TableCounters.NAME));
        String unit = cursor.getString(cursor.getColumnIndexOrThrow(DBSchema.TableCounters.INCREMENT_MEASURE_SYMBOL));

        myNameField.setText(name);
        myUnitField.setText(unit);

        // The total is read from the database at bind time, so a recycled row shows its new
        // counter's value and not the old one.
        myValue.setText(getStringValueToday(id));

        myIncrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tap adds an event worth the minimum step, for example +1 when unit_min is 1.
                writeEventCounter(id, valueMin);

                myValue.setText(getStringValueToday(id));

                // The vibrator may be null, so it is checked; before Android O the millisecond
                // form is used, from O on a one-shot effect of the same 200 ms.
                Vibrator vibrator = (Vibrator) myContext.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        vibrator.vibrate(200);//deprecated
                    } else {
                        vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                }

            }
        });
        // Returning true consumes the long press, so the tap listener does not also fire and only
        // the maximum step is written.
        myIncrementButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                //Long vibration
                Vibrator vibrator = (Vibrator) myContext.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        vibrator.vibrate(1000);
                    } else {
                        vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                }

                writeEventCounter(id, valueMax);

                myValue.setText(getStringValueToday(id));

                return true;
            }

        });
        // Every touch event first resets the normal background, and only ACTION_DOWN switches to
        // the pressed colour, so the pressed look lasts until the next move or up event. Returning
        // false lets the click and long-click listeners still receive the touch.
        myIncrementButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                view.setBackgroundColor(ContextCompat.getColor(myContext, R.color.buttonActionBackground));

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundColor( ContextCompat.getColor(myContext, R.color.buttonActionBackgroundPressed));
                }

                return false;
            }
        });
        myDecrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Vibrator vibrator = (Vibrator) myContext.getSystemService(Context.VIBRATOR_SERVICE);

                // A decrease is stored as a negative event, so with unit_min 1 the event value is
                // -1 and sums drop by one.
                writeEventCounter(id, -1*valueMin);

                myValue.setText(getStringValueToday(id));

                if (vibrator != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        vibrator.vibrate(200);//deprecated
                    } else {
                        vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                }


            }
        });
        myDecrementButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                Vibrator vibrator = (Vibrator) myContext.getSystemService(Context.VIBRATOR_SERVICE);
                // A long press on decrease writes minus the maximum step, for example -5 when
                // unit_max is 5.
                writeEventCounter(id, -1*valueMax);

                myValue.setText(getStringValueToday(id));

                //Long vibration
                if (vibrator != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        vibrator.vibrate(1000);
                    } else {
                        vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                }

                return true;
            }

        });
        myDecrementButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                view.setBackgroundColor(ContextCompat.getColor(myContext, R.color.buttonActionBackground));

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundColor( ContextCompat.getColor(myContext, R.color.buttonActionBackgroundPressed));
                }

                return false;
            }
        });

    }

    /**
     * Bumps the counter's usage frequency first, then adds one row to the events table holding the
     * signed amount. Each table manager is opened and closed around its own call.
     */
    private void writeEventCounter( long id, float valueToWrite){
        DBTableCounters myDBManager;
        myDBManager = new DBTableCounters(myContext);
        myDBManager.open();
        myDBManager.updateFrequency(id);
        myDBManager.close();

        //Add a line on the events table
        DBTableCountersEvents myEventsManager = new DBTableCountersEvents(myContext);
        myEventsManager.open();
        myEventsManager.insertEvent(id, valueToWrite);
        myEventsManager.close();

    }

    /**
     * Computes the shown total: events summed over the period chosen in the counters_sum
     * preference, plus the counter's start value, formatted with as many decimals as the counter's
     * stored float value has. When the preference is missing, the default is the first sum method,
     * which sums today's events.
     */
    private String getStringValueToday(long id){

        DBTableCounters myDBManager;
        myDBManager = new DBTableCounters(myContext);
        myDBManager.open();
        float counterFloatValue = myDBManager.getFloatValue(id);
        float counterStartValue = myDBManager.getStartValue(id);
        myDBManager.close();

        DBTableCountersEvents myEventsManager = new DBTableCountersEvents(myContext);
        myEventsManager.open();

        //Get name of the sum method
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(myContext);
        // The stored choice is compared against string resources, so the default resource and the
        // stored value must match exactly.
        String sum_method = myPrefs.getString("counters_sum",  myContext.getString(R.string.preference_counters_sum_1));

        //Make the sum of all values
        //Take value 1 as general and override it if needed
        float counterSumFromEvents = myEventsManager.getCounterSumOfCounterToday(id);

        // Any stored value that matches none of methods 2 to 5 keeps today's sum, read just above.
        if (sum_method.equals(myContext.getString(R.string.preference_counters_sum_2))) {
            counterSumFromEvents = myEventsManager.getCounterSumOfCounterWeekly(id);
        }
        if (sum_method.equals(myContext.getString(R.string.preference_counters_sum_3))) {
            counterSumFromEvents = myEventsManager.getCounterSumOfCounterMonthly(id);
        }
        if (sum_method.equals(myContext.getString(R.string.preference_counters_sum_4))) {
            counterSumFromEvents = myEventsManager.getCounterSumOfCounterYearly(id);
        }
        if (sum_method.equals(myContext.getString(R.string.preference_counters_sum_5))) {
            counterSumFromEvents = myEventsManager.getCounterSumOfCounterAlways(id);
        }

        myEventsManager.close();

        float counterSumWithStart = counterSumFromEvents;

        Log.i("myLog", "start value: " + counterStartValue);
        Log.i("myLog", "database sum " + counterSumFromEvents);

        // Both branches give the event sum plus the start value, since a zero sum plus the start
        // equals the start; for example events 3 and start 10 give 13.
        if (counterSumFromEvents != 0){
            //Add to events the current start value
            counterSumWithStart += counterStartValue;
        } else {
            //There is not any event yet
            counterSumWithStart = counterStartValue;
        }

        Log.i("myLog", "checked sum " + counterSumWithStart);

        String counterString = clearSumValue(counterSumWithStart, counterFloatValue);

        myEventsManager.close();

        Log.i("myLog", "float " + counterSumWithStart + " string " + counterString);

        return counterString;
    }
    /**
     * Formats a total with the number of decimals found in a reference value. For example, a
     * reference of 0.25 gives 2 decimals and the mask "0.00", so 3.5 becomes "3.50". A count of 0
     * switches to "#", which prints no decimal part.
     */
    private String clearSumValue(float float_to_clear, float original_value){

        Log.i("myLog", "Sum value: " + float_to_clear);

        int decimal_value = getDecimal(original_value);
        Log.i("myLog", "Value: " + original_value + " with decimal " + decimal_value);

        // The mask is "0." followed by one zero per decimal, so 1 decimal gives "0.0".
        StringBuilder zero_mask = new StringBuilder("0.");
        for (int i = 0; i < (decimal_value); i++) {
            zero_mask.append("0");
        }
        DecimalFormat decimalFormat = new DecimalFormat(zero_mask.toString());

        Log.i("myLog", float_to_clear + ";" + original_value + ";" + decimal_value + ";" + zero_mask + ";");

        if (decimal_value ==0) {
            //No decimal digit
            decimalFormat = new DecimalFormat("#");
        }

        return decimalFormat.format(float_to_clear);

    }

    /**
     * Counts the characters after the first '.' in Float.toString of the value. A whole number
     * such as 2.0 has the text "2.0" and gives 1; 0.125 gives 3; a value printed in exponent form,
     * such as "1.0E-4", counts its exponent characters too and gives 4.
     */
    private int getDecimal(float value){

        int char_to_read = 0;
        int decimal = 0;
        boolean has_decimal_char = false;

        String value_string = Float.toString(value);

        while (char_to_read < (value_string.length())){

            // The flag is tested before it is set, so the '.' itself is never counted, only the
            // characters after it.
            if (has_decimal_char == true) decimal ++;
            if (value_string.charAt(char_to_read) == '.') has_decimal_char = true;

            char_to_read ++;
        }

        return decimal;
    }
}
