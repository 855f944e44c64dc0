/*
 * Bridges a single location fix from the platform LocationManager to the page shown in the
 * activity's WebView. The listener is registered with the same LocationManager it holds. On its
 * first onLocationChanged it builds a JSON object with lat and lng, posts it under the name
 * onLocationReceived, and unregisters itself, so later fixes are not posted. Status and provider
 * callbacks do nothing beyond null checks.
 */
package app.bridge;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.telnenia.app.MainActivity;

import org.json.JSONObject;

import checks.Preconditions;

// Sends the first location fix to the web page, then stops listening.
public final class LocationReceiver implements LocationListener {
    public final MainActivity activity;
    public final LocationManager locationManager;

    public LocationReceiver(MainActivity activity, LocationManager locationManager) {
        this.activity = activity;
        this.locationManager = locationManager;
    }

    @Override
    public final void onLocationChanged(Location loc) {
        try {
            Preconditions.checkNotNullParameter(loc, "location");
            JSONObject data = new JSONObject();
            data.put("lat", loc.getLatitude());
            data.put("lng", loc.getLongitude());
            this.activity.postJsonToWebView("onLocationReceived", data);
            // Unregistering comes after the post, so if building or posting the JSON throws, this
            // line is skipped and the listener stays registered for the next fix.
            this.locationManager.removeUpdates(this);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
        Preconditions.checkNotNullParameter(provider, "provider");
    }

    @Override
    public final void onProviderDisabled(String provider) {
        Preconditions.checkNotNullParameter(provider, "provider");
    }

    // Rethrows checked exceptions such as JSONException without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
