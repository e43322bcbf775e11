/*
 * Checks that the device id has UUID form, is kept as the first line of a hidden file in the app's
 * storage folder, and appears in the URL from getUrl.
 */
package cn.sharesdk.analysis.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvatro.app.AppContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class UuidProviderTest {

    @Test
    public void theDeviceIdIsKeptInTheStorageFolderAndSentInTheUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String id = UuidProvider.uuid(app);
        // Throws, failing the test, unless the id has UUID form.
        UUID.fromString(id);

        // The file's first line must be exactly the returned id.
        try (RandomAccessFile file = new RandomAccessFile(new File(AppContextProvider.getStorageDir(app), ".uuid"), "r")) {
            assertEquals(id, file.readLine());
        }
        assertEquals(id, new UuidProvider(app).getAppUid());
        // The URL itself is the failure message, so a mismatch shows it.
        assertTrue(UuidProvider.getUrl(app), UuidProvider.getUrl(app).contains("&uuid=" + id + "&channelid=local"));
    }
}
