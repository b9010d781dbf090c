/*
 * Manages the Counters table, where each counter holds a name, a category name, a type flag, min
 * and max unit values, three measure fields, a start value and a freq usage count. Like the other
 * table classes it needs open first, which creates a DBHelper and keeps its writable database in a
 * field that all methods share. Two builders turn arguments into ContentValues, one adding an
 * explicit _id for import, and updates reuse the first one without freq. Reads return cursors,
 * some sorted by the counters_order preference, or single values and spinner arrays with
 * placeholder entries when nothing matches.
 */
package it.brataren.mythingscounter;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

class DBTableCounters
{
    private final Context myContext;
    private DBHelper myDatabaseHelper;
    private SQLiteDatabase myDatabase;

    //Constructor - takes the context to allow the database to be opened/created
    public DBTableCounters(Context _context) {
        myContext = _context;
    }

    public void open() throws SQLException {
        myDatabaseHelper = new DBHelper(myContext);
        myDatabase = myDatabaseHelper.getWritableDatabase();
    }

    public void close() {
        myDatabaseHelper.close();
    }

    public long insertCounter(String name, String category, String measure, String measureOrders, String measureText, boolean type, float floatValueMin, float floatValueMax, float startValue) {
        // Returns the new row id or -1 on failure; the builder sets freq to 0.
        return myDatabase.insert("Counters", null, getContentValues(name, category, measure, measureOrders, measureText, type, floatValueMin, floatValueMax, startValue));
    }

    public long importCounter(long id, String name, String category, String measure, String measureOrders, String measureText, boolean type, float floatValueMin, float floatValueMax, float startValue) {
        // Keeps the caller's _id, so imported events that refer to it through counter_id still
        // find their counter. An id already in use makes the insert fail and return -1.
        return myDatabase.insert("Counters", null, getContentValues(id, name, category, measure, measureOrders, measureText, type, floatValueMin, floatValueMax, startValue));
    }

    public boolean updateCounter(long idCounter, String name, String category, String measure, String measureOrders, String measureText, boolean type, float floatValueMin, float floatValueMax, float startValue) {
        // Uses the same values builder as insert, without its freq, so an edit keeps the usage
        // count.
        ContentValues values = getContentValues(name, category, measure, measureOrders, measureText, type, floatValueMin, floatValueMax, startValue);
        values.remove("freq");
        return myDatabase.update("Counters", values, "_id=?", new String[]{String.valueOf(idCounter)}) > 0;
    }

    /**
     * Counters link to a category by its name text, not its id, so renaming a category needs this
     * call with the old and new names to move its counters. Returns true when at least one counter
     * changed.
     */
    public boolean updateCounterCategory(String prevStrCategory, String strCategory) {
        ContentValues cv = new ContentValues();
        cv.put("cat", strCategory);
        return myDatabase.update("Counters", cv, "cat=?", new String[]{String.valueOf(prevStrCategory)}) > 0;
    }

    public boolean deleteCounter(long idCounter) {
        // Deletes only the counter row; its events keyed by counter_id stay unless
        // deleteCounterEvents in DBTableCountersEvents is also called.
        return myDatabase.delete("Counters", "_id=?", new String[]{String.valueOf(idCounter)}) > 0;
    }

    public boolean deleteCounters() {
        return myDatabase.delete("Counters", null, null) > 0;
    }

    /*An attempt to calculate the frequency of usage of counters (increases with every counter events)*/
    public void updateFrequency(long idCounter) {
        ContentValues cv = new ContentValues();
        // Read and write are two separate statements, so freq 4 becomes 5. For a missing id
        // getFrequency returns 0, and the update then matches no row, so nothing is created.
        cv.put("freq", getFrequency(idCounter) + 1);
        myDatabase.update("Counters", cv, "_id=?", new String[]{String.valueOf(idCounter)});
    }

    public Cursor getCounter(long idCounter) {
        return myDatabase.query("Counters", null, "_id=?", new String[]{String.valueOf(idCounter)}, null, null, null);
    }

    public long getCounterId(String strCounter) {
        Cursor mCursor = myDatabase.query("Counters", null, "name=?", new String[]{strCounter}, null, null, null);

        // -1 means no counter has that name; when several counters share the name, the loop keeps
        // the last row's id.
        long id = -1;
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                id = mCursor.getLong(mCursor.getColumnIndexOrThrow("_id"));
            }
            mCursor.close();
        }
        return id;
    }

    public Cursor getCounters() {
        return myDatabase.query("Counters", null, null, null, null, null, null);
    }

    public Cursor getCountersOrdered() {
        //Read the preference from the shared preference file
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(myContext);
        // Falls back to name ordering when the preference has never been set.
        String strPref = sp.getString("counters_order", "name");
        // Only an exact match with the second order option's string switches to freq DESC, which
        // puts the most-used counters first; every other value sorts alphabetically.
        boolean isLessFrequentlyUsed = strPref.equals(myContext.getString(R.string.preference_counters_order_2));

        String orderBy = "name";
        if(isLessFrequentlyUsed)
            orderBy = "freq DESC";

        return myDatabase.query("Counters", null, null, null, null, null, orderBy);
    }

    public String[] getCountersOrderedArray(boolean allCounters) {
        String[] myArray = null;

        // Always sorted by name, whatever the counters_order preference says.
        Cursor mCursor = myDatabase.query("Counters", null, null, null, null, null, "name");

        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                myArray = new String[mCursor.getCount()];

                int k = 0;
                if (allCounters) {
                    // With allCounters the array is reallocated one slot larger and slot 0 holds
                    // the all-counters label, so names start at index 1. For example, three
                    // counters give four entries.
                    myArray = new String[mCursor.getCount() + 1];
                    myArray[k] = myContext.getString(R.string.text_spinner_all_counter);
                    k++;
                }

                while (mCursor.moveToNext()) {
                    myArray[k] = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
                    k++;
                }
            } else {
                // An empty table yields a single no-counter placeholder, even when allCounters is
                // true, so no all-counters label appears then.
                myArray = new String[]{myContext.getString(R.string.text_spinner_no_counter)};
            }
            mCursor.close();
        }

        if (myArray == null)
            myArray = new String[]{myContext.getString(R.string.text_spinner_no_counter)};

        return myArray;
    }

    public Cursor getCountersOfCategory(String strCategory) {
        return myDatabase.query("Counters", null, "cat=?", new String[]{String.valueOf(strCategory)}, null, null, null);
    }

    public Cursor getCountersOfCategoryOrdered(String strCategory) {
        //Read the preference from the shared preference file
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(myContext);
        String strPref = sp.getString("counters_order", "name");
        boolean isLessFrequentlyUsed = strPref.equals(myContext.getString(R.string.preference_counters_order_2));

        String orderBy = "name";
        if(isLessFrequentlyUsed)
            orderBy = "freq DESC";

        // Uses the same preference-driven order as getCountersOrdered, limited to counters whose
        // cat text equals strCategory exactly.
        return myDatabase.query("Counters", null, "cat=?", new String[]{String.valueOf(strCategory)}, null, null, orderBy);
    }

    public String getCounterString(long idCounter) {
        Cursor mCursor = myDatabase.query("Counters", null, "_id=?", new String[]{String.valueOf(idCounter)}, null, null, null);
        String str = "";
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                str = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
            }
            mCursor.close();
        }
        return str;
    }

    public String getMeasureSymbol(long idCounter) {
        Cursor mCursor = myDatabase.query("Counters", null, "_id=?", new String[]{String.valueOf(idCounter)}, null, null, null);
        String str = "";
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    // Stays the empty string when the id does not exist.
                    str = mCursor.getString(mCursor.getColumnIndexOrThrow("measure_text"));
                }
            }
            mCursor.close();
        }
        return str;
    }

    public float getStartValue(long idCounter) {
        Cursor mCursor = myDatabase.query("Counters", null, "_id=?", new String[]{String.valueOf(idCounter)}, null, null, null);
        // Stays 0 when the id does not exist, so a missing counter looks the same as one that
        // starts at zero.
        float f = 0;
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    f = mCursor.getFloat(mCursor.getColumnIndexOrThrow("start"));
                }
            }
            mCursor.close();
        }
        return f;
    }

    public float getFloatValue(long idCounter) {
        Cursor mCursor = myDatabase.query("Counters", null, "_id=?", new String[]{String.valueOf(idCounter)}, null, null, null);
        float f1 = 0, f2 = 0;
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    // When the id is missing both bounds stay 0 and 0 is returned.
                    f1 = mCursor.getFloat(mCursor.getColumnIndexOrThrow("unit_min"));
                    f2 = mCursor.getFloat(mCursor.getColumnIndexOrThrow("unit_max"));
                }
            }
            mCursor.close();
        }
        // Return the bound with more decimal digits
        String[] s1 = String.valueOf(f1).split("\\.");
        // String.valueOf gives at least one digit after the point. For example, min 0.5 gives "5"
        // and max 10.25 gives "25", so 10.25 is returned. On a tie, such as 1.0 and 2.0, the max
        // bound wins.
        String[] s2 = String.valueOf(f2).split("\\.");
        if (s1[1].length() > s2[1].length())
            return f1;
        else
            return f2;
    }

    private int getFrequency(long id) {
        Cursor mCursor = myDatabase.query("Counters", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
        int i = 0;
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    // Stays 0 when no row matches, which updateFrequency then turns into 1 for an
                    // update that changes nothing.
                    i = mCursor.getInt(mCursor.getColumnIndexOrThrow("freq"));
                }
            }
            mCursor.close();
        }
        return i;
    }

    private ContentValues getContentValues(String name, String category, String measure, String measureOrders, String measureText, boolean type, float floatValueMin, float floatValueMax, float startValue) {
        // true is stored as -1 and false as 1, so readers of the type column must compare with
        // those two numbers.
        int intType = type ? -1 : 1;

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("cat", category);
        values.put("type", intType);
        values.put("unit_min", floatValueMin);
        values.put("unit_max", floatValueMax);
        values.put("measure", measure);
        values.put("measure_orders", measureOrders);
        values.put("measure_text", measureText);
        values.put("start", startValue);
        // A new counter starts with freq 0; updateCounter removes it to keep the usage count.
        values.put("freq", 0);
        return values;
    }

    private ContentValues getContentValues(long id, String name, String category, String measure, String measureOrders, String measureText, boolean type, float floatValueMin, float floatValueMax, float startValue) {
        int intType = type ? -1 : 1;

        ContentValues values = new ContentValues();
        // This builder has the same columns as the one above plus _id. freq is also reset to 0, so
        // an imported counter starts with no usage count.
        values.put("_id", id);
        values.put("name", name);
        values.put("cat", category);
        values.put("type", intType);
        values.put("unit_min", floatValueMin);
        values.put("unit_max", floatValueMax);
        values.put("measure", measure);
        values.put("measure_orders", measureOrders);
        values.put("measure_text", measureText);
        values.put("start", startValue);
        values.put("freq", 0);
        return values;
    }

}
