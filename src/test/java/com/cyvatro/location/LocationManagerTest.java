/*
 * Drives LocationManager against the stub server from start to finish. A fresh user registers and
 * is kept as the session, a GPS fix is fed through Robolectric's location shadow, and the test
 * waits for the UploadLocationEvent the manager posts on the default EventBus once the upload is
 * done. A nearby query then shows that the server holds the new place. The test subscribes only
 * after login and unsubscribes at the end, so its counter sees only this upload.
 */
package com.cyvatro.location;

import static com.cyvatro.testing.TestServer.PASSWORD_MD5;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;

import com.cyvatro.account.SessionManager;
import com.cyvatro.api.UserApi;
import com.cyvatro.event.UploadLocationEvent;
import com.cyvatro.response.LoginResponse;
import com.cyvatro.response.NearByResponse;
import com.cyvatro.response.VerfyResponse;
import com.cyvatro.testing.TestServer;
import com.cyvatro.testing.TestServer.Reply;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {
    /**
     * Counts the UploadLocationEvents delivered by the bus; the wait below ends when it reaches 1.
     */
    private int uploads;

    @Subscribe
    public void onEvent(UploadLocationEvent event) {
        uploads++;
    }

    @Test
    public void aPositionIsStoredOnTheServerThenAnnounced() {
        TestServer.start();
        // a new user, so that the seed users' places stay as the other tests expect them
        String phone = "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        Reply<VerfyResponse> sent = new Reply<>();
        UserApi.INSTANCE.sendVerifyCode(phone, "reg", sent);
        sent.await();
        Reply<LoginResponse> registered = new Reply<>();
        // The code is read back from the server's own record of what it just sent. Saving the
        // login makes later API calls act as this user.
        UserApi.INSTANCE.register(phone, PASSWORD_MD5, TestServer.lastCode(phone), "定位", registered);
        SessionManager.getInstance().saveLogin(registered.body());
        EventBus.getDefault().register(this);

        android.location.LocationManager system = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(system);
        shadow.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        LocationManager manager = LocationManager.getInstance();
        manager.startLocation();
        // Starting updates is not enough to make a location available; only a delivered fix does
        // that.
        assertFalse(manager.isLocationAvailable());

        // where seed user 1 is
        Location here = new Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLongitude(116.397);
        here.setLatitude(39.908);
        shadow.simulateLocation(here);
        // Pumps the main looper until the upload event has arrived, and fails after the TestServer
        // timeout.
        TestServer.idleUntil(() -> uploads == 1);
        assertTrue(manager.isLocationAvailable());

        Reply<NearByResponse> nearby = new Reply<>();
        UserApi.INSTANCE.getNearBy(0, nearby);
        // The first nearby entry is seed user 1 at "0m", because the simulated fix sits at that
        // user's place.
        assertEquals("1", nearby.body().data.get(0).userId);
        assertEquals("0m", nearby.body().data.get(0).distance);

        manager.stopLocation();
        // Stopping clears availability again.
        assertFalse(manager.isLocationAvailable());
        EventBus.getDefault().unregister(this);
    }
}
