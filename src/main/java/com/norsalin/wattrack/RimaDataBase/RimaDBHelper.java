/*
 * Keeps recordings in one SQLite table until they are uploaded. Callers add rows with
 * insertRecordings, read them oldest first with getRecentRecords and remove each by id with
 * deleteRecording. The time column is set at insert in seconds, while sysinfo carries whatever
 * stamp the caller wrote.
 */
package com.norsalin.wattrack.RimaDataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsalin.wattrack.RimaCommon.RimaCommonFunctions;

/**
 * The recordings waiting for upload. The readers take the columns by position, in the order of
 * the table: 0 id, 1 message, 2 time, 3 count, 4 commands, 5 apps, 6 system info.
 */
public class RimaDBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "RimaTrack.db";
    private static final String TABLE_NAME = "recordings";

    public RimaDBHelper(Context context) {
        // Null factory gives default cursors; the schema version is 1.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The readers depend on this column order, so a new column anywhere but the end shifts
        // their positions.
        db.execSQL("create table " + TABLE_NAME + " (id integer primary key autoincrement, message text, "
                + "time integer, count integer, commands text, apps text, sysinfo text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Null strings are stored as NULL.
     */
    public boolean insertRecordings(int count, String sysInfo, String commands, String message, String apps) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("message", message);
        contentValues.put("time", RimaCommonFunctions.GetUnixTime());
        contentValues.put("count", count);
        contentValues.put("commands", commands);
        contentValues.put("apps", apps);
        contentValues.put("sysinfo", sysInfo);
        // getWritableDatabase creates the file and table on first use. A failed insert returns -1
        // from SQLite, which becomes false here.
        return getWritableDatabase().insert(TABLE_NAME, null, contentValues) != -1;
    }

    /**
     * Oldest first.
     */
    public Cursor getRecentRecords() {
        // Ordering by the autoincrement id gives insertion order; the caller owns the cursor and
        // must close it.
        return getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, "id");
    }

    public int numberOfRows() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_NAME);
    }

    public int deleteRecording(Long id) {
        // The Long becomes its decimal text for the bind argument, so 42L gives "42"; a null id
        // gives "null", which matches no row.
        return deleteRecording(String.valueOf(id));
    }

    public int deleteRecording(String id) {
        // Returns how many rows were removed: 1 for an existing id, 0 otherwise.
        return getWritableDatabase().delete(TABLE_NAME, "id = ?", new String[]{id});
    }
}
