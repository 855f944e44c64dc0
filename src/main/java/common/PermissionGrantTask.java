package common;

import android.app.Activity;
import android.webkit.PermissionRequest;

/**
 * Kind 2: grants a web page's media request (camera, microphone) with the resources it asked for,
 * as the geolocation prompt is granted.
 */
public final class PermissionGrantTask implements Runnable {
    public final PermissionRequest request;
    public final int kind;
    public final Activity activity;

    public PermissionGrantTask(PermissionRequest request, int kind, Activity activity) {
        this.request = request;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        request.grant(request.getResources());
    }
}
