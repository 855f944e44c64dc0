package runnables;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telnenia.app.MainActivity;

import java.util.List;

import app.bridge.LocationReceiver;
import app.bridge.WebAppBridge;

/**
 * The page's startLocation() (kind 1): one fix to onLocationReceived through LocationReceiver.
 */
public final class LocationRunnable implements Runnable {
    public final int kind;
    public final WebAppBridge bridge;

    public LocationRunnable(int kind, WebAppBridge bridge) {
        this.kind = kind;
        this.bridge = bridge;
    }

    @Override
    @SuppressLint("MissingPermission")
    public final void run() {
        MainActivity activity = bridge.activity;
        // Without the permission it is asked for (request code 101, as getLocation does).
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            return;
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        LocationReceiver receiver = new LocationReceiver(activity, locationManager);
        // A listener still waiting for its fix is replaced, so only one stays registered.
        if (activity.locationListener != null) locationManager.removeUpdates(activity.locationListener);
        activity.locationListener = receiver;
        List<String> enabled = locationManager.getProviders(true);
        // GPS first, then network; the receiver removes itself after the first fix.
        String provider = enabled.contains(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : enabled.contains(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider != null) {
            locationManager.requestLocationUpdates(provider, 0L, 0f, receiver);
            return;
        }
        // Neither provider: the last passive fix, else ask the user to turn location on.
        Location last = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        if (last != null) {
            receiver.onLocationChanged(last);
        } else {
            activity.showToast("Please enable location services");
        }
    }
}
