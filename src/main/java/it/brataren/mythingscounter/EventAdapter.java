package it.brataren.mythingscounter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter class for the events list: one row per event with its counter, date, time and value
 */

class EventAdapter extends CursorAdapter {

    // The events hold only the counter id: the names are read once for the whole list.
    private final Map<Long, String> myCounterNames = new HashMap<>();

    public EventAdapter(Context context, Cursor cursor) {
        // The cursor's _id is the event id, so getItemId gives the event to delete or edit.
        super(context, cursor, 0);
        DBTableCounters myTableCounters = new DBTableCounters(context);
        myTableCounters.open();
        Cursor counters = myTableCounters.getCounters();
        while (counters.moveToNext()) {
            myCounterNames.put(counters.getLong(counters.getColumnIndexOrThrow(DBSchema.TableCounters._ID)),
                    counters.getString(counters.getColumnIndexOrThrow(DBSchema.TableCounters.NAME)));
        }
        counters.close();
        myTableCounters.close();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

        return LayoutInflater.from(context).inflate(R.layout.item_list_event, viewGroup, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView myName = view.findViewById(R.id.item_list_name);
        TextView myDateTime = view.findViewById(R.id.text_view_date_time);
        TextView myValue = view.findViewById(R.id.text_view_value_measure);

        long idCounter = cursor.getLong(cursor.getColumnIndexOrThrow(DBSchema.TableCountersEvents.COUNTER_ID));
        String date = cursor.getString(cursor.getColumnIndexOrThrow(DBSchema.TableCountersEvents.DATE));
        String time = cursor.getString(cursor.getColumnIndexOrThrow(DBSchema.TableCountersEvents.TIME));
        float value = cursor.getFloat(cursor.getColumnIndexOrThrow(DBSchema.TableCountersEvents.VALUE));

        // A counter that is gone shows no name (setText takes null as "").
        myName.setText(myCounterNames.get(idCounter));

        myDateTime.setText(date + " " + time);
        // Whole values drop the decimal part, so 5.0 shows as "5", while 2.5 stays "2.5".
        myValue.setText((value % 1 == 0) ? String.valueOf((int) value) : String.valueOf(value));
    }
}
