/*
 * Exercises KVProvider through the application's ContentResolver, where each path segment after
 * the authority is a separate key-value store. Writes pass one key-value pair in ContentValues.
 * Reads pass the key, plus an optional fallback, as selection arguments and get back one row with
 * a "value" column. Deletes take either a key or no arguments at all.
 */
package com.cyvatro.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KVProviderTest {
    private static final Uri COMMON = Uri.parse("content://" + KVProvider.AUTHORITY + "/common");
    private static final Uri ADVERT = Uri.parse("content://" + KVProvider.AUTHORITY + "/advert");
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Returns the first row's "value" column, where args are the key and optionally a fallback. A
     * null cursor yields null, so a refused read looks the same as a missing value.
     */
    private String read(Uri uri, String... args) {
        try (Cursor cursor = resolver.query(uri, null, null, args, null)) {
            if (cursor == null) return null;
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow("value"));
        }
    }

    private static ContentValues values(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        return values;
    }

    @Test
    public void storesAreSeparateAndKeepWhatIsPut() {
        resolver.insert(ADVERT, values("splash", "a.png"));
        // The extra segment after "/common" still routes to the common store, as the read of
        // COMMON below shows.
        resolver.update(Uri.withAppendedPath(COMMON, "anything"), values("splash", "b.png"), null, null);

        assertEquals("a.png", read(ADVERT, "splash"));
        assertEquals("b.png", read(COMMON, "splash"));
        // With a fallback as the second argument, a missing key returns that fallback. Without
        // one, the value column is null.
        assertEquals("fallback", read(ADVERT, "missing", "fallback"));
        assertNull(read(ADVERT, "missing"));
    }

    @Test
    public void deleteRemovesOneKeyOrClearsTheStore() {
        resolver.insert(ADVERT, values("a", "1"));
        resolver.insert(ADVERT, values("b", "2"));

        // Deleting by key returns the number of entries removed, so a second delete of "a" returns
        // 0. With no arguments the whole store is cleared, and here only "b" was left, hence 1.
        assertEquals(1, resolver.delete(ADVERT, null, new String[]{"a"}));
        assertEquals(0, resolver.delete(ADVERT, null, new String[]{"a"}));
        assertEquals(1, resolver.delete(ADVERT, null, null));
        assertNull(read(ADVERT, "b"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aQueryWithoutAKeyIsRefused() {
        resolver.query(ADVERT, null, null, null, null);
    }
}
