/*
 * Checks WebConfigSharePre's upload limits and resource-auth flag in three states: the defaults
 * before any config, the values from a saved ConfigResponse, and the default again when the stored
 * value is not a number.
 */
package com.cyvatro.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvatro.response.ConfigResponse;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebConfigSharePreTest {

    @Test
    public void limitsDefaultUntilAConfigIsSaved() {
        assertEquals(60, WebConfigSharePre.getLocalUploadVideo());
        assertEquals(20, WebConfigSharePre.getLocalUploadAudio());
        // With no config saved, resource auth counts as disabled; saving resource_auth 1 turns it
        // on.
        assertTrue(WebConfigSharePre.isResourceAuthDisabled());

        ConfigResponse config = new Gson().fromJson(
                "{\"errno\":0,\"data\":{\"resource_auth\":1,\"local_upload_video\":120,\"local_upload_audio\":8}}",
                ConfigResponse.class);
        WebConfigSharePre.saveConfig(config);

        assertEquals(120, WebConfigSharePre.getLocalUploadVideo());
        assertEquals(8, WebConfigSharePre.getLocalUploadAudio());
        assertFalse(WebConfigSharePre.isResourceAuthDisabled());
    }

    @Test
    public void aValueThatIsNotANumberFallsBackToTheDefault() {
        // Writes a non-numeric string straight into the prefs under local_upload_video. The getter
        // then returns the default 60 instead of throwing.
        WebConfigSharePre.getPrefs().edit().putString("local_upload_video", "lots").commit();
        assertEquals(60, WebConfigSharePre.getLocalUploadVideo());
    }
}
