/*
 * Reads and writes the Categories table, where each row holds an icon and a name, through a
 * writable database obtained from DBHelper. open must run before any other method, because it sets
 * the helper and database fields that every query and write uses. close releases them through the
 * helper. Writes return the new row id, or whether any row changed. The string helpers reduce a
 * cursor to a single name, or to a name-sorted array meant for a spinner.
 */
package it.brataren.mythingscounter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

class DBTableCategories
{
    private final Context myContext;
    private DBHelper myDatabaseHelper;
    private SQLiteDatabase myDatabase;

    //Constructor - takes the context to allow the database to be opened/created
    public DBTableCategories(Context _context) {
        myContext = _context;
    }

    public void open() throws SQLException {
        myDatabaseHelper = new DBHelper(myContext);
        myDatabase = myDatabaseHelper.getWritableDatabase();
    }

    public void close() {
        // Closes through the helper, so the database field cannot be used again until open runs
        // again and builds a new helper.
        myDatabaseHelper.close();
    }

    public long insertCategory(int icon, String name) {
        // Returns the new row id, or -1 if the insert fails, since SQLiteDatabase.insert reports
        // errors that way rather than throwing.
        return myDatabase.insert("Categories", null, getContentValues(icon, name));
    }

    public boolean updateCategory(long idCategory, int icon, String name) {
        // True only when at least one row matched the id; icon and name are both overwritten. A
        // name that another category has breaks UNIQUE: the row is left and false comes back.
        return myDatabase.updateWithOnConflict("Categories", getContentValues(icon, name), "_id=?", new String[]{String.valueOf(idCategory)}, SQLiteDatabase.CONFLICT_IGNORE) > 0;
    }

    public boolean deleteCategory(long idCategory) {
        // Removes only the category row; counters that still carry its name in their cat column
        // are not touched here.
        return myDatabase.delete("Categories", "_id=?", new String[]{String.valueOf(idCategory)}) > 0;
    }

    public boolean deleteCategories() {
        // Empties the whole table; false means it was already empty.
        return myDatabase.delete("Categories", null, null) > 0;
    }

    public Cursor getCategory(long idCategory) {
        return myDatabase.query("Categories", null, "_id=?", new String[]{String.valueOf(idCategory)}, null, null, null);
    }

    public String getCategoryString(long idCategory) {
        Cursor mCursor = myDatabase.query("Categories", null, "_id=?", new String[]{String.valueOf(idCategory)}, null, null, null);

        String str = "";
        if (mCursor != null) {
            // If no row has this id the loop never runs and the empty string comes back; with one
            // matching row the loop reads it once.
            while (mCursor.moveToNext()) {
                str = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
            }
            mCursor.close();
        }
        return str;
    }

    public Cursor getCategories() {
        return myDatabase.query("Categories", null, null, null, null, null, "name");
    }

    public String[] getCategoriesArray() {
        String[] myArray = null;

        // Sorted by name, so array index k follows the alphabetical order the spinner shows.
        Cursor mCursor = myDatabase.query("Categories", null, null, null, null, null, "name");

        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                myArray = new String[mCursor.getCount()];
                int k = 0;
                while (mCursor.moveToNext()) {
                    myArray[k] = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
                    k++;
                }
            }
            mCursor.close();
        }

        // An empty table still yields one entry, the localized no-category text, so callers never
        // get null or a zero-length array.
        if (myArray == null)
            myArray = new String[]{myContext.getString(R.string.text_spinner_no_category)};

        return myArray;
    }

    private ContentValues getContentValues(int icon, String name) {
        ContentValues values = new ContentValues();
        values.put("icon", icon);
        values.put("name", name);
        return values;
    }

}
