/*
 * Exposes two key-value stores to other components through a content provider: the "common" and
 * "common/<segment>" paths go to the common store, and "advert" goes to the advert store. Reads
 * take the key and an optional default from selectionArgs and return a one-row key/value cursor.
 * Writes pass the ContentValues to the store's put, and deletes remove one key or clear the whole
 * store. Each insert, update or delete notifies observers on the request URI, and query registers
 * its cursor on that URI. onCreate must run before any other call because it builds both stores.
 */
package com.cyvatro.ipc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class KVProvider extends ContentProvider {
    public final static String AUTHORITY = "com.cyvatro.kvprovider";
    private final static int CODE_COMMON = 1;
    private final static int CODE_COMMON_ITEM = 2;
    private final static int CODE_ADVERT = 3;
    /**
     * Built in the constructor; a URI that matches no pattern yields NO_MATCH, which falls to the
     * default branch and throws in every method.
     */
    private final UriMatcher uriMatcher;

    /**
     * Null until onCreate runs; every query, insert, delete and update dereferences these without
     * checks.
     */
    private CommonStore commonStore;
    private AdvertStore advertStore;

    public KVProvider() {
        this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "common", CODE_COMMON);
        // The "*" matches any single path segment, so "common/foo" gives CODE_COMMON_ITEM; only
        // getType treats it differently from CODE_COMMON.
        uriMatcher.addURI(AUTHORITY, "common/*", CODE_COMMON_ITEM);
        uriMatcher.addURI(AUTHORITY, "advert", CODE_ADVERT);
    }

    @Override
    public boolean onCreate() {
        // The null checks keep existing stores if onCreate runs again; returning true reports a
        // successful start.
        if (commonStore == null) {
            commonStore = new CommonStore(getContext());
        }
        if (advertStore == null) {
            advertStore = new AdvertStore(getContext());
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A key is required: null or empty selectionArgs fails before the URI is matched.
        // selection, projection and sortOrder are ignored.
        if (selectionArgs == null || selectionArgs.length == 0) throw new IllegalArgumentException("Unsupported uri " + uri);
        String key = selectionArgs[0];
        // The second argument is the fallback passed to the store's get. For example,
        // {"theme","dark"} reads "theme" with fallback "dark", while {"theme"} alone uses a null
        // fallback.
        String def = (selectionArgs.length >= 2) ? selectionArgs[1] : null;
        String value;
        switch (uriMatcher.match(uri)) {
            case CODE_COMMON:
            case CODE_COMMON_ITEM:
                value = commonStore.get(key, def);
                break;
            case CODE_ADVERT:
                value = advertStore.get(key, def);
                break;
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }
        // When the store gives null, the caller receives a null cursor rather than an empty one
        // and must check for it.
        if (value == null) return null;
        // Returns exactly one row, for example ["theme","dark"] under the columns "key" and
        // "value".
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{ "key", "value" });
        MatrixCursor.RowBuilder rowBuilder = matrixCursor.newRow();
        rowBuilder.add(key);
        rowBuilder.add(value);
        // Lets observers of this cursor hear the notifyChange calls that insert, delete and update
        // send on the same URI.
        matrixCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return matrixCursor;
    }

    @Override
    public String getType(Uri uri) {
        // The two common codes map to dir and item MIME types; advert maps to a dir type.
        switch (uriMatcher.match(uri)) {
            //表示返回的是一列数据List
            case CODE_COMMON:
                return "vnd.android.cursor.dir/common";
            //表示返回的是一行数据
            case CODE_COMMON_ITEM:
                return "vnd.android.cursor.item/common";
            case CODE_ADVERT:
                return "vnd.android.cursor.dir/advert";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        boolean result;
        switch (uriMatcher.match(uri)) {
            case CODE_COMMON:
            case CODE_COMMON_ITEM:
                result = commonStore.put(values);
                break;
            case CODE_ADVERT:
                result = advertStore.put(values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A false result from put becomes an exception, so a failed insert sends no notification.
        // On success the request URI itself is returned.
        if (!result) throw new IllegalArgumentException("Failed to insert row into " + uri);
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // With no selectionArgs the key is null, and the whole matching store is cleared.
        String key = (selectionArgs != null && selectionArgs.length > 0) ? selectionArgs[0] : null;
        int count;
        switch (uriMatcher.match(uri)) {
            case CODE_COMMON:
            case CODE_COMMON_ITEM:
                if (key == null) {
                    // The count is read before clear, from the size of getAll; a store with 3
                    // entries returns 3.
                    count = commonStore.getAll().size();
                    commonStore.clear();
                } else {
                    // Removing one key reports 1 or 0, taken from remove's boolean.
                    count = commonStore.remove(key) ? 1 : 0;
                }
                break;
            case CODE_ADVERT:
                if (key == null) {
                    count = advertStore.getAll().size();
                    advertStore.clear();
                } else {
                    count = advertStore.remove(key) ? 1 : 0;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers are notified even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case CODE_COMMON:
            case CODE_COMMON_ITEM:
                // Put's boolean is not checked here, and the method returns 1 for every matched
                // URI.
                commonStore.put(values);
                break;
            case CODE_ADVERT:
                advertStore.put(values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }
}
