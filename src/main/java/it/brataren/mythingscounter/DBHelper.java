package it.brataren.mythingscounter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DB helper class that manages some of the operation on a DB instance
 */

class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {

             super(context, DBSchema.DATABASE_NAME, null, DBSchema.DATABASE_VERSION);

    }

    /**
     * Runs only when the database file does not exist yet; the tables are created before the
     * default category row is inserted into them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //Create counters table
        db.execSQL(DBSchema.TableCounters.SQL_CREATE_TABLE);

        //Create category table
        db.execSQL(DBSchema.TableCategories.SQL_CREATE_TABLE);

        //Create counters events table
        db.execSQL(DBSchema.TableCountersEvents.SQL_CREATE_TABLE);

        //Insert default category
        db.execSQL(DBSchema.TableCategories.SQL_INSERT_STANDARD_CATEGORY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  }

}
