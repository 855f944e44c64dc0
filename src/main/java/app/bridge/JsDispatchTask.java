package app.bridge;

import android.content.Intent;
import android.util.Log;

import com.telnenia.app.MainActivity;
import com.telnenia.app.VideoPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands one value from the app to the page (or opens a screen), selected by kind.
 */
public final class JsDispatchTask implements Runnable {
    public final MainActivity activity;
    public final String value;
    public final int kind;

    public JsDispatchTask(MainActivity activity, String value, int kind) {
        this.activity = activity;
        this.value = value;
        this.kind = kind;
    }

    // The page's shareData(json): {text, path} to the share sheet.
    public JsDispatchTask(MainActivity activity, String json) {
        this(activity, json, 6);
    }

    @Override
    public final void run() {
        try {
            switch (kind) {
                // text shared into the app (ACTION_SEND text/plain)
                case 0:
                    activity.postJsonToWebView("onTextShared", new JSONObject().put("text", value));
                    return;
                // push token: fetched at start-up (1) or asked for by getFcmToken() (2)
                case 1:
                case 2:
                    activity.postJsonToWebView("onFcmTokenReceived", new JSONObject().put("token", value));
                    return;
                // image shared into the app (ACTION_SEND image/*)
                case 3:
                    activity.postJsonToWebView("onImageShared", new JSONObject().put("uri", value));
                    return;
                // playVideo(id): the YouTube player screen
                case 4:
                    activity.startActivity(new Intent(activity, VideoPlayerActivity.class).putExtra("VIDEO_ID", value));
                    return;
                // push data message: its JSON object as sent
                case 5:
                    activity.postJsonToWebView("onPushReceived", new JSONObject(value));
                    return;
                default: {
                    JSONObject share = new JSONObject(value);
                    MainActivity.shareContent(activity, share.optString("text", null), share.optString("path", null));
                }
            }
        } catch (JSONException e) {
            Log.e("JsDispatchTask", "Bad JSON from kind " + kind, e);
        }
    }
}
