/*
 * Keeps a list of pinned apps in one SQLite table, where each row holds a package and activity
 * name under an autoincrement id. It offers read, insert and delete methods; each one opens the
 * database, runs a single operation and then closes the helper. The next call reopens it through
 * getReadableDatabase.
 */
package com.fb.looprtaskswitcher.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DataBaseHelper extends SQLiteOpenHelper {
    // table name
    public final String TABLE = "pinnedapps";
    // DB version
    private static final int DB_VERSION = 1;
    // db name
    private static final String DATABASE_NAME = "db";
    private Context mContext;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement _id gives each inserted row a new id, and that id is what
        // deleteBlackApp takes.
        db.execSQL("CREATE TABLE " + this.TABLE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT, activity TEXT );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Appends rows to the three caller lists without clearing them, so index i in each list
     * describes the same row. On an empty table moveToFirst leaves the cursor after the last row,
     * and the lists stay unchanged.
     */
    public void getBlackApps(ArrayList<Integer> array_id, ArrayList<String> array_package,
            ArrayList<String> array_activity) {
        String query = "SELECT _id, package, activity FROM pinnedapps ;";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCursor = db.rawQuery(query, null);
        mCursor.moveToFirst();
        while (!mCursor.isAfterLast()) {
            if (mCursor != null) {
                array_id.add(mCursor.getInt(0));
                array_package.add(mCursor.getString(1));
                array_activity.add(mCursor.getString(2));
                mCursor.moveToNext();
            }
        }
        mCursor.close();
        this.close();
    }
    
    public int deleteBlackApp(int rowid) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns how many rows were removed, which is 0 when no row has that id.
        int result = db.delete("pinnedapps", "_id=?", new String[] {
                String.valueOf(rowid)
        });
        this.close();
        return result;
    }

    public int insertBlackApp(String mpackage, String mactivity) {
        ContentValues insertValues = new ContentValues();
        insertValues.put("package", mpackage);
        insertValues.put("activity", mactivity);
        SQLiteDatabase db = this.getReadableDatabase();
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; the cast
        // narrows that id to int.
        int result = (int) db.insert("pinnedapps", null, insertValues);
        this.close();
        return result;
    }
}
