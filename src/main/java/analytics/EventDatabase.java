/*
 * Persists analytics rows in one SQLite table so they outlive the process until they are removed.
 * saveEvent stamps each row with a time the caller gives. loadEvents and deleteBefore take the
 * same strict cutoff, so calling both with one value covers one set of rows.
 */
package analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLite-backed store: one row per event with its save time. Rows are read and deleted by time, so
 * a row saved while an upload runs is neither in that upload nor deleted by it.
 */
public class EventDatabase extends SQLiteOpenHelper implements EventStore {

    private static final String TABLE = "events";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public EventDatabase(Context context) {
        // Version 1 of analytics_events.db; raising it runs onUpgrade, which drops every stored
        // row.
        super(context, "analytics_events.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id AUTOINCREMENT records insertion order, which loadEvents sorts on; ts is used only
        // for the cutoff.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER NOT NULL, row TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    @Override
    public void saveEvent(long ts, String row) {
        ContentValues values = new ContentValues();
        values.put("ts", ts);
        values.put("row", row);
        // The database is opened or created on first use, so the first save may run onCreate on
        // the calling thread.
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Deletes the rows saved strictly before ts and returns how many went.
     */
    @Override
    public int deleteBefore(long ts) {
        // Example: with rows at ts 100, 200 and 300, deleteBefore(300) removes two rows and
        // returns 2, and the 300 row stays.
        return getWritableDatabase().delete(TABLE, "ts < ?", new String[]{String.valueOf(ts)});
    }

    /**
     * The rows saved strictly before maxTs, oldest first.
     */
    @Override
    public List<byte[]> loadEvents(long maxTs) {
        List<byte[]> rows = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"row"}, "ts < ?",
                new String[]{String.valueOf(maxTs)}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                // Stored as TEXT and handed back as UTF-8 bytes, one array per row.
                rows.add(cursor.getString(0).getBytes(UTF_8));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
