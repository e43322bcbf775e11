/*
 * A single instance registers as a listener with the system location service, on the main looper,
 * so every callback runs on the main thread. Each fix it receives is stored and sent to the server
 * through UserApi. The server's reply decides whether UploadLocationEvent is posted.
 * stopLocation() removes the listener and forgets the fix, so the next startLocation() seeds
 * itself again from the cached positions.
 */
package com.cyvatro.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import com.cyvatro.api.UserApi;
import com.cyvatro.app.App;
import com.cyvatro.event.UploadLocationEvent;
import com.cyvatro.log.Logger;
import com.cyvatro.response.UserLocationResponse;
import com.raldano.kit.api.cache.Callback;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The user's position. While started it takes updates from the enabled GPS and network providers
 * (the last known position first), reports each position to the server and posts
 * UploadLocationEvent once the server has stored it, so that "people nearby" can be asked for.
 */
public class LocationManager implements LocationListener {
    private static final String TAG = "LocationManager";
    /**
     * Together with MIN_DISTANCE_M, this asks for updates no more than once a minute and only
     * after a move of 100 m.
     */
    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 100;
    /**
     * The order matters: GPS is tried before the network provider.
     */
    private static final String[] PROVIDERS = {android.location.LocationManager.GPS_PROVIDER,
            android.location.LocationManager.NETWORK_PROVIDER};

    private static final LocationManager instance = new LocationManager();

    /**
     * The latest fix, or null when there has been none since the last start or stop.
     */
    private Location location;

    public static LocationManager getInstance() {
        return instance;
    }

    private android.location.LocationManager system() {
        return (android.location.LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }

    public void startLocation() {
        android.location.LocationManager manager = system();
        try {
            for (String provider : PROVIDERS) {
                if (manager.isProviderEnabled(provider)) {
                    // Main looper: onLocationChanged and the upload call it starts always begin on
                    // the main thread.
                    manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                    Location last = manager.getLastKnownLocation(provider);
                    // Only the first cached fix is used. GPS comes first in PROVIDERS, so when GPS
                    // has a cached position, the network provider's cached one is skipped. Live
                    // updates are never filtered this way.
                    if (last != null && location == null) {
                        onLocationChanged(last);
                    }
                }
            }
        } catch (SecurityException e) {
            // no location permission (yet): the screen asks for it and starts again
            Logger.warn(TAG, "startLocation: ", e);
        }
    }

    /**
     * Stops the updates and forgets the position.
     */
    public void stopLocation() {
        system().removeUpdates(this);
        // Clearing the fix lets the next start report a cached position again.
        location = null;
    }

    /**
     * Whether a position is known since the last start.
     */
    public boolean isLocationAvailable() {
        return location != null;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        // Longitude comes first and latitude second, both sent as decimal strings.
        UserApi.INSTANCE.uploadLocation(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()),
                new Callback<UserLocationResponse>() {
                    @Override
                    public void onResponse(Call<UserLocationResponse> call, Response<UserLocationResponse> response, boolean fromCache) {
                        UserLocationResponse body = response.body();
                        // The event is only posted when the server accepted the position.
                        // fromCache is not looked at.
                        if (body != null && body.isValid()) {
                            EventBus.getDefault().post(new UploadLocationEvent());
                        }
                    }

                    @Override
                    public void onFailure(Call<UserLocationResponse> call, Throwable t) {
                        Logger.warn(TAG, "uploadLocation: ", t);
                    }
                });
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
