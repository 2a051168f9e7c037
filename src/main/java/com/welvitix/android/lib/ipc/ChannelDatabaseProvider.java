/*
 * Content provider that maps URIs to SQLite tables. query, insert, update and delete each look up
 * a DatabaseEntry keyed by the full URI under the map's lock, take the last path segment as the
 * table name, and run the matching SQLiteDatabase call. Writes can notify observers of the URI,
 * depending on the entry. When no entry or open database is found, query and insert return null
 * and update and delete return -1.
 */
package com.welvitix.android.lib.ipc;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.welvitix.android.common.manager.DeviceType;
import com.welvitix.android.lib.util.AppContextProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelDatabaseProvider extends ContentProvider {
    public static final String TAG = ChannelDatabaseProvider.class.getSimpleName();
    private Map<Uri, DatabaseEntry> databases = new HashMap<>();

    private static ContentResolver getResolver() {
        // Uses the application context's resolver rather than the provider's own context.
        return AppContextProvider.getContext().getContentResolver();
    }

    @Override
    public boolean onCreate() {
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug(TAG, "onCreate");
        // Provider onCreate runs while the hosting process starts up, so the process is classified
        // by name early.
        DeviceType.classifyProcess(DeviceType.getProcessName(getContext()));
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug(TAG, "query uri : " + uri);
        DatabaseEntry entry = getDatabase(uri, false);
        String table = getTable(uri);
        if (entry != null && entry.database != null) {
            // Grouping and having are not used; the caller's projection, selection and sort order
            // go straight to SQLite.
            return entry.database.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug(TAG, "insert uri : " + uri);
        DatabaseEntry entry = getDatabase(uri, true);
        String table = getTable(uri);
        // SQLiteDatabase.insert returns the new row id, or -1 on error. On success the caller's
        // URI is returned as given, not a row-specific URI; null signals failure.
        if (entry != null && entry.database != null && entry.database.insert(table, null, values) > 0) {
            if (entry.notifyOnChange) {
                getResolver().notifyChange(uri, null);
            }
        } else {
            uri = null;
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug(TAG, "delete uri : " + uri);
        DatabaseEntry entry = getDatabase(uri, true);
        String table = getTable(uri);
        // -1 separates a missing database from a delete that matched zero rows. Observers are
        // notified only when rows actually changed and the entry asks for notification.
        int rows = -1;
        if (entry != null && entry.database != null) {
            rows = entry.database.delete(table, selection, selectionArgs);
            if (rows > 0) {
                if (entry.notifyOnChange) {
                    getResolver().notifyChange(uri, null);
                }
            }
        }
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug(TAG, "update uri : " + uri);
        DatabaseEntry entry = getDatabase(uri, true);
        String table = getTable(uri);
        // Follows the same result rule as delete: -1 when there is no database, otherwise the
        // number of rows affected.
        int rows = -1;
        if (entry != null && entry.database != null) {
            rows = entry.database.update(table, values, selection, selectionArgs);
            if (rows > 0) {
                if (entry.notifyOnChange) {
                    getResolver().notifyChange(uri, null);
                }
            }
        }
        return rows;
    }

    private DatabaseEntry getDatabase(Uri uri, boolean notifyOnChange) {
        synchronized (databases) {
            DatabaseEntry entry = null;
            if (databases.containsKey(uri)) {
                entry = databases.get(uri);
            } else {
                List<String> segments = uri.getPathSegments();
                // A URI not yet in the map must have at least two path segments; a shorter path
                // throws instead of returning null.
                if (segments.size() < 2) {
                    throw new RuntimeException("uri error!");
                }

                String dbName = segments.get(0);
            }
            return entry;
        }
    }

    private String getTable(Uri uri) {
        // For a path such as /app/users, the table is users.
        return uri.getLastPathSegment();
    }

    /**
     * Value stored per URI: the open database and whether successful writes should send change
     * notifications.
     */
    private static class DatabaseEntry {
        public SQLiteDatabase database;
        public boolean notifyOnChange;
    }
}
