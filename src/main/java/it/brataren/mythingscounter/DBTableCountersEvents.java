/*
 * Stores and aggregates counter events, each a float value logged against a counter_id with
 * separate date and time strings. After open, inserts stamp today's date from Const and the
 * current HH:mm time unless a date and time are given, and each edit method changes a single
 * column. Totals match on the date text: exact equality for one day, LIKE patterns on the month
 * and year parts, and one query per day for the current week. getCountersSumToday joins with
 * Counters to pair today's totals with counter names.
 */
package it.brataren.mythingscounter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class DBTableCountersEvents
{
    private final Context myContext;
    private DBHelper myDatabaseHelper;
    private SQLiteDatabase myDatabase;

    public DBTableCountersEvents(Context _context) {
        myContext = _context;
    }

    public void open() throws SQLException
    {
        myDatabaseHelper = new DBHelper(myContext);
        myDatabase = myDatabaseHelper.getWritableDatabase();
    }

    public void close()
    {
        myDatabaseHelper.close();
    }

    public long insertEvent(long idCounter, float value) {
        // Stamps today's date string from Const and the current time as HH:mm; the builder widens
        // the float value to double.
        return myDatabase.insert("CountersEvents", null, getContentValues(idCounter, value));
    }

    public long insertEvent(long idCounter, String date, String time, float value) {
        // Stores date and time exactly as given, without checking them. getDateTimeEvent later
        // parses them as dd-MM-yyyy and HH:mm.
        return myDatabase.insert("CountersEvents", null, getContentValues(idCounter, date, time, value));
    }

    public boolean updateValueOfEvent(long id, float value) {
        ContentValues cv = new ContentValues();
        cv.put("value", value);
        return myDatabase.update("CountersEvents", cv, "_id=?", new String[]{String.valueOf(id)}) > 0;
    }

    public boolean updateDateOfEvent(long id, String date) {
        ContentValues cv = new ContentValues();
        cv.put("date", date);
        return myDatabase.update("CountersEvents", cv, "_id=?", new String[]{String.valueOf(id)}) > 0;
    }

    public boolean updateTimeOfEvent(long id, String time) {
        ContentValues cv = new ContentValues();
        cv.put("time", time);
        return myDatabase.update("CountersEvents", cv, "_id=?", new String[]{String.valueOf(id)}) > 0;
    }

    public boolean deleteEvent(long id) {
        return myDatabase.delete("CountersEvents", "_id=?", new String[]{String.valueOf(id)}) > 0;
    }

    public boolean deleteCounterEvents(long id) {
        // Removes every event of one counter, matched by counter_id; true when at least one was
        // deleted.
        return myDatabase.delete("CountersEvents", "counter_id=?", new String[]{String.valueOf(id)}) > 0;
    }

    public boolean deleteTodayEvents() {
        // Deletes every event, of any counter, whose date text equals today's string from Const.
        return myDatabase.delete("CountersEvents", "date=?", new String[]{Const.getDateString(new Date())}) > 0;
    }

    public boolean deleteEvents() {
        return myDatabase.delete("CountersEvents", null, null) > 0;
    }

    public Cursor getEvents() {
        return myDatabase.query("CountersEvents", null, null, null, null, null, null);
    }

    public Cursor getEventsToday() {
        return myDatabase.query("CountersEvents", null, "date=?", new String[]{Const.getDateString(new Date())}, null, null, null);
    }

    public float getCounterEventValue(long id) {
        Cursor mCursor = myDatabase.query("CountersEvents", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
        float f = 0;
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                f = mCursor.getFloat(mCursor.getColumnIndexOrThrow("value"));
            }
            mCursor.close();
        }
        return f;
    }

    public Date getDateTimeEvent(long id)
    {
        // Falls back to the current moment when the id is missing or the stored text fails to
        // parse; the exception is printed and not rethrown.
        Date date = new Date();
        // Parses the stored date and time joined by a space. For example, 05-03-2024 and 14:30
        // become 05-03-2024 14:30.
        DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());

        Cursor mCursor = myDatabase.query("CountersEvents", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);

        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                try {
                    String sdate = mCursor.getString(mCursor.getColumnIndexOrThrow("date"));
                    String stime = mCursor.getString(mCursor.getColumnIndexOrThrow("time"));
                    String strDate = sdate + " " + stime;
                    Log.i("myLog", "date str " + strDate);
                    date = sdf.parse(strDate);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            mCursor.close();
        }
        return date;
    }

    public float getCounterEventValueByDate(long idCounter, String date) {
        // SUM over every event of the counter whose date string equals the argument exactly; the
        // aggregate query returns a single row.
        Cursor mCursor = myDatabase.rawQuery("SELECT SUM(value) AS value FROM CountersEvents WHERE counter_id=? AND date=?",
                new String[]{String.valueOf(idCounter), date});

        float f = 0;
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                f = mCursor.getFloat(mCursor.getColumnIndexOrThrow("value"));
            }
            mCursor.close();
        }
        return f;
    }

    public float getCounterEventValueByMonth(long idCounter, String date) {
        // Drops the day part of the date. For 05-03-2024 the pattern is %-03-2024%, which matches
        // every day of March 2024.
        String m = "%" + date.substring(2) + "%";
        Cursor mCursor = myDatabase.rawQuery("SELECT SUM(value) AS value FROM CountersEvents WHERE counter_id=? AND date LIKE ?",
                new String[]{String.valueOf(idCounter), m});

        float f = 0;
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                f = mCursor.getFloat(mCursor.getColumnIndexOrThrow("value"));
            }
            mCursor.close();
        }
        return f;
    }

    public float getCounterEventValueByYear(long idCounter, String date) {
        // Keeps only the year part. For 05-03-2024 the pattern is %2024%, which matches any date
        // text that contains 2024.
        String m = "%" + date.substring(6) + "%";
        Cursor mCursor = myDatabase.rawQuery("SELECT SUM(value) AS value FROM CountersEvents WHERE counter_id=? AND date LIKE ?",
                new String[]{String.valueOf(idCounter), m});

        float f = 0;
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                f = mCursor.getFloat(mCursor.getColumnIndexOrThrow("value"));
            }
            mCursor.close();
        }
        return f;
    }

    public Cursor getCounterEventsOfCounterByDate(long idCounter, String date, String orderBy) {
        String where = null;
        String[] values = null;

        // An id of -1 and a null date each mean no filter, and with neither every event is
        // returned. orderBy goes straight into ORDER BY; null leaves the order to SQLite.
        if (idCounter != -1 && date != null) {
            values = new String[]{String.valueOf(idCounter), date};
            where = "counter_id=? AND date=?";
        } else {
            if (idCounter != -1) {
                values = new String[]{String.valueOf(idCounter)};
                where = "counter_id=?";
            }
            if (date != null) {
                values = new String[]{String.valueOf(date)};
                where = "date=?";
            }
        }
        return myDatabase.query("CountersEvents", null, where, values, null, null, orderBy);
    }

    public Cursor getCountersSumToday() {
        // Grouped by counter name, giving one row per distinct name with today's total. The inner
        // join leaves out counters that have no events today.
        return myDatabase.rawQuery("SELECT name, SUM(value) FROM Counters INNER JOIN CountersEvents ON Counters._id=CountersEvents.counter_id WHERE date=? GROUP BY name", new String[]{Const.getDateString(new Date())});
    }

    public float getCounterSumOfCounterToday(long idCounter) {
        // TOTAL gives 0.0 rather than NULL when no event matches, so the single row always holds a
        // number.
        Cursor mCursor = myDatabase.rawQuery("SELECT TOTAL(value) FROM CountersEvents WHERE counter_id=?AND date=?", new String[]{String.valueOf(idCounter), Const.getDateString(new Date())});
        float f = 0;
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                f = mCursor.getFloat(0);
            }
            mCursor.close();
        }
        return f;
    }

    public float getCounterSumOfCounterWeekly(long idCounter) {
        // Runs one TOTAL query for each day of the week so far and adds each result into f.
        String[] datesWeek = getWeeklyDatesString();
        float f = 0;

        for (String d : datesWeek) {
            Cursor mCursor = myDatabase.rawQuery("SELECT TOTAL(value) FROM CountersEvents WHERE counter_id=? AND date=?", new String[]{String.valueOf(idCounter), d});
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    f += mCursor.getFloat(0);
                }
                mCursor.close();
            }
        }
        return f;
    }

    public float getCounterSumOfCounterMonthly(long idCounter) {
        // "%-MM-yyyy" only matches dates in the current month of the current year.
        Cursor mCursor = myDatabase.rawQuery("SELECT TOTAL(value) FROM CountersEvents WHERE counter_id=? AND date LIKE ?", new String[]{String.valueOf(idCounter), "%-" + getMonthlyDatesString() + "-" + getYearlyDatesString()});
        float f = 0;
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                f = mCursor.getFloat(0);
            }
            mCursor.close();
        }
        return f;
    }

    public float getCounterSumOfCounterYearly(long idCounter) {
        // %- plus the current year matches any date text ending with that year, for example
        // %-2024.
        Cursor mCursor = myDatabase.rawQuery("SELECT TOTAL(value) FROM CountersEvents WHERE counter_id=? AND date LIKE ?", new String[]{String.valueOf(idCounter), "%-" + getYearlyDatesString()});
        float f = 0;
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                f = mCursor.getFloat(0);
            }
            mCursor.close();
        }
        return f;
    }

    public float getCounterSumOfCounterAlways(long idCounter) {
        // Sums every event of the counter, whatever its date.
        Cursor mCursor = myDatabase.rawQuery("SELECT TOTAL(value) FROM CountersEvents WHERE counter_id=? ", new String[]{String.valueOf(idCounter)});
        float f = 0;
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                f = mCursor.getFloat(0);
            }
            mCursor.close();
        }
        return f;
    }

    private ContentValues getContentValues(long idCounter, String date, String time, double value) {
        ContentValues values = new ContentValues();
        values.put("counter_id", idCounter);
        values.put("date", date);
        values.put("time", time);
        // value is stored as a double; float arguments from insertEvent are widened to it.
        values.put("value", value);
        return values;
    }

    private ContentValues getContentValues(long idCounter, double value) {
        ContentValues values = new ContentValues();
        values.put("counter_id", idCounter);
        values.put("date", Const.getDateString(new Date()));
        values.put("time", getTimeString());
        values.put("value", value);
        return values;
    }

    // Dates from the first day of the current week up to today
    private String[] getWeeklyDatesString() {
        Calendar c = Calendar.getInstance();
        Calendar startDateWeek = Calendar.getInstance();
        // Moves to the first day of the current week; the loop below steps forward from there one
        // day at a time.
        startDateWeek.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        // Counts the days from the week's first day up to today, inclusive, and +7 keeps the
        // remainder positive. With Monday (2) as first day and today Wednesday (4): (4-2+7)%7+1 =
        // 3 dates, Monday to Wednesday. On the first day itself the result is 1.
        int days = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7 + 1;
        String[] dates = new String[days];
        for (int i = 0; i < days; i++) {
            dates[i] = new SimpleDateFormat("dd-MM-yyy", Locale.getDefault()).format(startDateWeek.getTime());
            startDateWeek.add(Calendar.DAY_OF_WEEK, 1);
        }
        return dates;
    }

    private String getYearlyDatesString() {
        return new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date());
    }

    private String getMonthlyDatesString() {
        return new SimpleDateFormat("MM", Locale.getDefault()).format(new Date());
    }

    private String getTimeString() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }
}
