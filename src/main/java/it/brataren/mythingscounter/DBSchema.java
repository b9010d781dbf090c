package it.brataren.mythingscounter;

import android.provider.BaseColumns;

/**
 * Describes the schema of the SQLite database.
 */
class DBSchema {

    /**
     * Existing databases never run onCreate again. Schema changes reach them only through
     * onUpgrade after this number is raised.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "thingscounter";

    private DBSchema() {
    }

    /** Inner class that defines the table contents */
    public static class TableCounters implements BaseColumns {

        /**
         * Constant names differ from the stored column names, e.g. IS_DECREASE is "type". Only the
         * string values matter to existing databases.
         */
        public static final String TABLE_NAME = "Counters";

        public static final String NAME = "name";
        public static final String CATEGORY = "cat";
        public static final String INCREMENT_MEASURE = "measure";
        public static final String INCREMENT_MEASURE_ORDERS = "measure_orders";
        public static final String INCREMENT_MEASURE_SYMBOL = "measure_text";
        public static final String IS_DECREASE = "type";
        public static final String MIN_VALUE = "unit_min";
        public static final String MAX_VALUE = "unit_max";
        public static final String START_VALUE = "start";
        public static final String FREQUENCY = "freq";

        /**
         * _ID comes from BaseColumns as "_id", the column CursorAdapter requires.
         */
        public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +" ("
                + _ID  +" INTEGER PRIMARY KEY,"
                + NAME +" TEXT,"
                + CATEGORY +" TEXT,"
                + INCREMENT_MEASURE +" TEXT,"
                + INCREMENT_MEASURE_ORDERS +" TEXT,"
                + INCREMENT_MEASURE_SYMBOL +" TEXT,"
                + IS_DECREASE +" INT,"
                + MIN_VALUE +" REAL,"
                + MAX_VALUE +" REAL,"
                + START_VALUE +" REAL,"
                + FREQUENCY +" INTEGER"
                + ")";

    }

    /** Inner class that defines the table contents */
    public static class TableCategories implements BaseColumns {

        public static final String TABLE_NAME = "Categories";

        /**
         * Holds a drawable resource id passed directly to setImageResource. res/values/public.xml
         * pins the id of each category icon, so a stored number shows the same icon in every build.
         */
        public static final String ICON_ID = "icon";
        /**
         * The name is UNIQUE, so inserting a second category with an existing name fails.
         */
        public static final String CATEGORY_NAME = "name";

        public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +" ("
                + _ID  +" INTEGER PRIMARY KEY,"
                + ICON_ID  +" INT,"
                + CATEGORY_NAME +" TEXT UNIQUE"
                + ")";

        //The icon value is the resource id of the generic category icon
        public static final String SQL_INSERT_STANDARD_CATEGORY = "INSERT INTO " + TABLE_NAME +" ("+  ICON_ID +", "+ CATEGORY_NAME +") VALUES (" + R.drawable.ic_category_generic + ", 'GENERIC')";

    }

    /** Inner class that defines the table contents */
    public static class TableCountersEvents implements BaseColumns {

        public static final String TABLE_NAME = "CountersEvents";

        public static final String COUNTER_ID = "counter_id";
        /**
         * DATE and TIME are TEXT, so any ordering or range filter on them compares strings.
         */
        public static final String DATE = "date"; //Date string
        public static final String TIME = "time"; //Time string
        public static final String VALUE = "value";

        public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +" ("
                + _ID  +" INTEGER PRIMARY KEY,"
                + COUNTER_ID +" INTEGER ,"
                + DATE +" TEXT,"
                + TIME +" TEXT,"
                + VALUE +" REAL"
                + ")";

    }

}
