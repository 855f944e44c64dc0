/*
 * Methods annotated with JavascriptInterface are called from the page on a WebView background
 * thread, so each one only wraps its work in a runnable, posts it with runOnUiThread and returns
 * nothing to the page. String arguments are null-checked on the calling thread before posting, so
 * a null from the page throws there and not on the UI thread. Several calls share ActivityAction
 * and pick what it does with a numeric selector.
 */
package app.bridge;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;

import com.telnenia.app.MainActivity;

import checks.Preconditions;
import runnables.LocationRunnable;

// JavaScript interface; each call is forwarded to the activity's UI thread.
public final class WebAppBridge {
    public final MainActivity activity;

    public WebAppBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void triggerGoogleSignIn() {
        MainActivity activity = this.activity;
        activity.runOnUiThread(new ActivityAction(activity, 0));
    }

    @JavascriptInterface
    public final void getFcmToken() {
        MainActivity activity = this.activity;
        activity.runOnUiThread(new ActivityAction(activity, 1));
    }

    @JavascriptInterface
    public final void shareData(String jsonString) {
        Preconditions.checkNotNullParameter(jsonString, "jsonString");
        MainActivity activity = this.activity;
        activity.runOnUiThread(new JsDispatchTask(activity, jsonString));
    }

    @JavascriptInterface
    public final void startLocation() {
        LocationRunnable locationTask = new LocationRunnable(1, this);
        this.activity.runOnUiThread(locationTask);
    }

    @JavascriptInterface
    @SuppressLint({"MissingPermission"})
    public final void getLocation() {
        MainActivity activity = this.activity;
        activity.runOnUiThread(new ActivityAction(activity, 3));
    }

    @JavascriptInterface
    public final void stopLocation() {
        SchedulerRunnable stopTask = new SchedulerRunnable(0);
        this.activity.runOnUiThread(stopTask);
    }

    @JavascriptInterface
    public final void shareWhatsApp(String text, String phone) {
        Preconditions.checkNotNullParameter(text, "text");
        MainActivity activity = this.activity;
        activity.runOnUiThread(new BridgeRunnable(activity, text, null));
    }

    @JavascriptInterface
    public final void openCamera() {
        MainActivity activity = this.activity;
        activity.runOnUiThread(new ActivityAction(activity, 4));
    }

    @JavascriptInterface
    public final void pickFromGallery() {
        MainActivity activity = this.activity;
        activity.runOnUiThread(new ActivityAction(activity, 2));
    }

    @JavascriptInterface
    public final void playVideo(String videoId) {
        Preconditions.checkNotNullParameter(videoId, "videoId");
        MainActivity activity = this.activity;
        // This uses the three-argument JsDispatchTask with selector 4, unlike the two-argument
        // form that shareData uses.
        activity.runOnUiThread(new JsDispatchTask(activity, videoId, 4));
    }
}
