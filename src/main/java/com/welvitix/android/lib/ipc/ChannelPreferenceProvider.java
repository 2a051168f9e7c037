/*
 * Carries typed preference reads and writes between processes through a content provider. The
 * static put methods send type, key and value to update, and the provider stores them through
 * ChannelPreferences in its own process. The static get methods use insert instead: they send the
 * key and the default, and the provider returns CONTENT_URI plus a slash and the stored value as
 * text. The caller strips the prefix and parses the rest. Type codes 1 to 4 must match on both
 * sides.
 */
package com.welvitix.android.lib.ipc;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.welvitix.android.common.manager.DeviceType;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.DeviceInfo;

public class ChannelPreferenceProvider extends ContentProvider {
    /**
     * The authority is built from the app's package name, so every process of the app resolves the
     * same provider.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + DeviceInfo.getPackageName(AppContextProvider.getContext()) + ".provider.preference");

    /**
     * The length of CONTENT_URI plus one for the slash that insert puts before the value; the get
     * methods cut this many characters off the returned URI.
     */
    private static final int PREFIX_LENGTH = CONTENT_URI.toString().length() + 1;

    private static ContentProviderClient client = null;
    private static Object[] LOCK = new Object[0];
    /**
     * Set before the acquire attempt, so initClient tries at most once per process, even when
     * acquiring fails.
     */
    private static boolean initialized = false;

    private static ContentResolver getResolver() {
        return AppContextProvider.getContext().getContentResolver();
    }

    @Override
    public boolean onCreate() {
        DeviceType.classifyProcess(DeviceType.getProcessName(getContext()));
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads travel through insert, so query returns null.
        return null;
    }

    private static void initClient() {
        synchronized (LOCK) {
            if (!initialized) {
                initialized = true;
                // Only on API 16 through 18 is a ContentProviderClient acquired, and it is then
                // held in the static field for the life of the process.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                        && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    try {
                        client = getResolver().acquireContentProviderClient(CONTENT_URI);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the provider's count, or -1 when the resolver throws IllegalArgumentException; other
     * exceptions reach the caller. The put methods ignore the result.
     */
    private static int callUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        initClient();
        int count = -1;
        try {
            count = getResolver().update(uri, values, selection, selectionArgs);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return count;
    }

    // value types: 1 boolean, 2 int, 3 long, 4 string
    public static void putBoolean(String key, boolean value) {
        ContentValues values = new ContentValues();
        values.put("type", 1);
        values.put("key", key);
        values.put("value", value);

        // The write is sent as an update; the provider's update stores it through
        // ChannelPreferences.
        callUpdate(CONTENT_URI, values, null, null);
    }

    public static void putLong(String key, long value) {
        ContentValues values = new ContentValues();
        values.put("type", 3);
        values.put("key", key);
        values.put("value", value);

        callUpdate(CONTENT_URI, values, null, null);
    }

    public static void putInt(String key, int value) {
        ContentValues values = new ContentValues();
        values.put("type", 2);
        values.put("key", key);
        values.put("value", value);

        callUpdate(CONTENT_URI, values, null, null);
    }

    public static void putString(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("type", 4);
        values.put("key", key);
        values.put("value", value);

        callUpdate(CONTENT_URI, values, null, null);
    }

    /**
     * Reads use insert because the returned Uri can carry the stored value back.
     * IllegalArgumentException is handled as in callUpdate, with null as the failure result.
     */
    private static Uri callInsert(Uri uri, ContentValues values) {
        initClient();
        Uri uriReturn = null;
        try {
            uriReturn = getResolver().insert(uri, values);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return uriReturn;
    }

    public static long getLong(String key, long def) {
        ContentValues values = new ContentValues();
        values.put("type", 3);
        values.put("key", key);
        values.put("value", def);

        Uri returnUri = callInsert(CONTENT_URI, values);
        if (returnUri != null) {
            // Example: if the provider returns CONTENT_URI + "/42", cutting PREFIX_LENGTH
            // characters leaves "42", which parses to 42. A null URI keeps the default.
            def = Long.valueOf(returnUri.toString().substring(PREFIX_LENGTH));
        }
        return def;
    }

    public static boolean getBoolean(String key, boolean def) {
        ContentValues values = new ContentValues();
        values.put("type", 1);
        values.put("key", key);
        values.put("value", def);

        Uri returnUri = callInsert(CONTENT_URI, values);
        if (returnUri != null) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other text reads
            // as false.
            def = Boolean.valueOf(returnUri.toString().substring(PREFIX_LENGTH));
        }
        return def;

    }

    public static int getInt(String key, int def) {
        ContentValues values = new ContentValues();
        values.put("type", 2);
        values.put("key", key);
        values.put("value", def);

        Uri returnUri = callInsert(CONTENT_URI, values);
        if (returnUri != null) {
            def = Integer.valueOf(returnUri.toString().substring(PREFIX_LENGTH));
        }
        return def;
    }

    public static String getString(String key, String def) {
        ContentValues values = new ContentValues();
        values.put("type", 4);
        values.put("key", key);
        values.put("value", def);

        Uri returnUri = callInsert(CONTENT_URI, values);
        if (returnUri != null) {
            // A null preference comes back as a null Uri, so def is kept.
            def = returnUri.toString().substring(PREFIX_LENGTH);
        }
        return def;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values == null) {
            return null;
        }

        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("Read - " + values.toString());
        DeviceType.checkMainProcess();

        StringBuilder path = new StringBuilder();
        // The type entry must be present, because getAsInteger returns null for a missing key and
        // unboxing null throws. An unrecognised type leaves the path empty, so the URI ends with
        // the slash alone.
        int type = values.getAsInteger("type");
        if (type == 1) {
            // The caller's default arrives in value and is returned when the key is not stored.
            boolean value = ChannelPreferences.getInstance().getBoolean2(values.getAsString("key"), values.getAsBoolean("value"));
            path.append(value);
        } else if (type == 4) {
            String value = ChannelPreferences.getInstance().getString2(values.getAsString("key"), values.getAsString("value"));
            if (value == null) {
                return null;
            }
            path.append(value);
        } else if (type == 2) {
            int value = ChannelPreferences.getInstance().getInt2(values.getAsString("key"), values.getAsInteger("value"));
            path.append(value);
        } else if (type == 3) {
            long value = ChannelPreferences.getInstance().getLong2(values.getAsString("key"), values.getAsLong("value"));
            path.append(value);
        }
        // The result is encoded after the last slash, and the get methods parse it back from
        // offset PREFIX_LENGTH.
        return Uri.parse(CONTENT_URI.toString() + "/" + path.toString());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        if (values != null) {
            net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("Write - " + values.toString());
            DeviceType.checkMainProcess();

            int type = values.getAsInteger("type");
            if (type == 1) {
                ChannelPreferences.getInstance().putBoolean(values.getAsString("key"), values.getAsBoolean("value"));
            } else if (type == 4) {
                ChannelPreferences.getInstance().putString(values.getAsString("key"), values.getAsString("value"));
            } else if (type == 2) {
                ChannelPreferences.getInstance().putInt(values.getAsString("key"), values.getAsInteger("value"));
            } else if (type == 3) {
                ChannelPreferences.getInstance().putLong(values.getAsString("key"), values.getAsLong("value"));
            }
            // Reports 1 for any non-null values, including an unrecognised type that stored
            // nothing.
            count = 1;//successful count
        }

        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
