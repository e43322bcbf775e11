/*
 * Checks small app pieces under Robolectric. These are reading a picked document's details from a
 * content provider, UmengInitializer's guard on the manifest key, the identity URI transformer,
 * and upload progress reporting. The document test registers its own provider under an authority,
 * so the reader sees that provider's row and MIME type.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import app.solraren.DocumentInfoReader;
import app.umeng.UmengInitializer;
import app.uri.IdentityUriTransformer;
import expo.modules.documentpicker.DocumentInfo;

@RunWith(RobolectricTestRunner.class)
public class KotlinPiecesTest {

    /** A document provider with one picked file whose size is unknown. */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "last_modified"});
            cursor.addRow(new Object[]{"take.m4a", null, 1234L});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "audio/mp4"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void documentDetailsComeFromTheProviderAndAnUnknownUriFails() throws Exception {
        Robolectric.setupContentProvider(Documents.class, "docs");
        DocumentInfoReader reader = new DocumentInfoReader(RuntimeEnvironment.getApplication());
        Uri uri = Uri.parse("content://docs/1");

        DocumentInfo info = reader.readDocumentInfo(uri);
        assertEquals("take.m4a", info.getName());
        assertEquals("audio/mp4", info.getMimeType());
        // The null size column must come through as a null size, not zero.
        assertNull(info.getSize());
        assertEquals(1234L, info.getLastModified());

        try {
            // No provider has the authority "nobody", so the reader must fail.
            reader.readDocumentInfo(Uri.parse("content://nobody/1"));
            fail();
        } catch (Exception expected) {
            // fail() throws AssertionError, which is not an Exception, so a reader that returns
            // normally is not swallowed by this catch.
            assertTrue(expected instanceof IOException);
        }
    }

    @Test
    public void umengIsSetUpWithTheManifestsAppKeyAndNotWithABlankOne() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Edits the installed package's metadata in place, so the initializer reads the changed
        // key on its next init call.
        android.os.Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        String appKey = metaData.getString("UMENG_APPKEY");
        // A blank key must be rejected with IllegalArgumentException and leave the initializer
        // off.
        metaData.putString("UMENG_APPKEY", " ");
        try {
            UmengInitializer.INSTANCE.init(app);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertFalse(UmengInitializer.INSTANCE.isInitialized());

        // Restoring the manifest's key makes the same init succeed.
        metaData.putString("UMENG_APPKEY", appKey);
        UmengInitializer.INSTANCE.init(app);
        assertTrue(UmengInitializer.INSTANCE.isInitialized());
    }

    @Test
    public void theIdentityTransformerHandsTheUriOn() {
        Uri uri = Uri.parse("file:///sdcard/a.mp3");
        // assertSame demands the very same object back, not an equal one.
        assertSame(uri, IdentityUriTransformer.INSTANCE.transform(uri, "audio/mpeg"));
    }

    @Test
    public void anUploadBodyReportsItsBytesUpToTheFullLength() throws Exception {
        java.util.List<Long> written = new java.util.ArrayList<>();
        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("audio/mp4"), new byte[20000]);
        okio.Buffer sent = new okio.Buffer();
        new progress.ProgressRequestBody(body, (bytes, length) -> {
            // Checked on every progress call, so the length never changes during the write.
            assertEquals(20000L, length);
            written.add(bytes);
        }).writeTo(sent);
        assertEquals(20000L, sent.size());
        // The last report must equal the full length, so progress reaches 100%.
        assertEquals(Long.valueOf(20000L), written.get(written.size() - 1));
    }
}
