/*
 * Exercises the activity's WebChromeClient directly, taken from the Robolectric shadow of its
 * WebView, without loading a page. The first test runs the file chooser three times against one
 * shared answers list, so answer i belongs to the i-th result fed back. The second test opens a
 * popup through a WebViewTransport message and closes it. It also checks the progress bar's
 * visibility and value, and that location and camera prompts are answered by origin.
 */
package app.bridge;

import static app.bridge.WebAppBridgeTest.online;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telnenia.app.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

// B7 file chooser, B8 popup window, progress bar and web permission grants.
@RunWith(RobolectricTestRunner.class)
public class MainWebChromeClientTest {
    final MainActivity activity = online(null).get();
    final WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();

    @Test
    public void fileChooserAnswersWithTheChosenUrisOrNull() {
        ShadowActivity shadow = shadowOf(activity);
        List<Object> answers = new ArrayList<>();
        Uri picked = Uri.parse("content://docs/9");
        // a picked document, a camera photo (no data), cancelled
        for (Intent data : new Intent[]{new Intent().setData(picked), new Intent(), null}) {
            // answers::add plays the ValueCallback, so each chooser answer is appended in the
            // order the results are fed back.
            chrome.onShowFileChooser(activity.webView, answers::add, null);
            Intent chooser = shadow.getNextStartedActivityForResult().intent;
            // The chooser offers a camera capture intent as its first initial intent, beside the
            // document picker.
            Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
            assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
            // 0 is RESULT_CANCELED and -1 is RESULT_OK; the cancelled case also passes null data.
            shadow.receiveResult(chooser, data == null ? 0 : -1, data);
        }
        assertArrayEquals(new Uri[]{picked}, (Uri[]) answers.get(0));
        // A camera result with no data is answered with a file-provider URI for the JPEG the
        // camera wrote to, not with data from the intent.
        assertTrue(((Uri[]) answers.get(1))[0].toString().startsWith("content://com.telnenia.app.fileprovider/pictures/JPEG_"));
        // A cancel is answered with null, not with an empty array.
        assertEquals(null, answers.get(2));
    }

    @Test
    public void popupProgressAndPermissions() {
        WebView.WebViewTransport transport = activity.webView.new WebViewTransport();
        // The message carries the transport for the client to fill with the popup's WebView; its
        // handler runs on the main looper.
        chrome.onCreateWindow(activity.webView, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // Closing from the popup's own chrome client dismisses the dialog the popup was shown in.
        shadowOf(transport.getWebView()).getWebChromeClient().onCloseWindow(transport.getWebView());
        assertFalse(popup.isShowing());

        chrome.onProgressChanged(activity.webView, 40);
        // Visibility 0 is VISIBLE, and while loading the bar shows the reported progress, here 40.
        assertEquals("0 40", activity.progressBar.getVisibility() + " " + activity.progressBar.getProgress());
        chrome.onProgressChanged(activity.webView, 100);
        // 8 is GONE, so at 100 the bar is hidden.
        assertEquals(8, activity.progressBar.getVisibility());

        // the portal's own origin is granted location and media, any other page is refused
        List<Object> granted = new ArrayList<>();
        for (String site : new String[]{"https://coursehub.example/", "https://other.example/"}) {
            chrome.onGeolocationPermissionsShowPrompt(site, (origin, allow, retain) -> granted.add(origin + allow));
            // The request asks only for camera capture; grant and deny record which answer the
            // client chose.
            chrome.onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(site); }
                public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
                public void grant(String[] resources) { granted.add(resources[0]); }
                public void deny() { granted.add("denied"); }
            });
        }
        // The order follows the loop: for each site the location answer comes before the media
        // answer.
        assertEquals(List.of("https://coursehub.example/true", PermissionRequest.RESOURCE_VIDEO_CAPTURE,
                "https://other.example/false", "denied"), granted);
    }
}
