package common;

import android.app.Activity;
import android.webkit.PermissionRequest;

import app.bridge.MainWebChromeClient;

/**
 * Kind 2: grants a web page's media request (camera, microphone) with the resources it asked for
 * when the page is the portal's own, as the geolocation prompt is; any other origin is refused.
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
        if (MainWebChromeClient.isPortalOrigin(request.getOrigin())) {
            request.grant(request.getResources());
        } else {
            request.deny();
        }
    }
}
