/*
 * Calls the activity's WebViewClient directly with requests built by a proxy, to check how links
 * and load errors are handled. install registers a fake app in the shadow package manager that
 * resolves an ACTION_VIEW intent for a URL. started reads the next started activity as one
 * "package data title" string, so each assertion compares a single line. Toasts and the WebView's
 * last loaded URL show the outcomes that start nothing.
 */
package app.bridge;

import static app.bridge.WebAppBridgeTest.online;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.telnenia.app.MainActivity;
import com.telnenia.app.NoInternetActivity;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// B9: links go to the right app, a fallback URL or a toast, others stay; a main-frame error goes offline.
@RunWith(RobolectricTestRunner.class)
public class MainWebViewClientTest {
    final MainActivity activity = online(null).get();
    final WebViewClient client = shadowOf(activity.webView).getWebViewClient();

    static WebResourceRequest request(String url, boolean mainFrame) {
        // getUrl returns the parsed URL and every other call returns mainFrame, which is what
        // isForMainFrame then reports.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    boolean open(String url) {
        // True means the client took the link over; false means the WebView loads it itself.
        return client.shouldOverrideUrlLoading(activity.webView, request(url, true));
    }

    void install(String url, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        // The fake app resolves only for an ACTION_VIEW intent on this URL, so one install does
        // not make other links resolvable.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    String started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Missing parts print as "null"; for example, a tel: link started without a package gives
        // "null tel:123 null".
        return intent == null ? null : intent.getPackage() + " " + intent.getDataString() + " " + intent.getStringExtra(Intent.EXTRA_TITLE);
    }

    @Test
    public void linksOpenAppsFallbacksOrToasts() {
        // A link on the portal's own address is left to the WebView.
        assertFalse(open("https://coursehub.example/app/x"));
        install("tel:123", "com.dialer");
        assertTrue(open("tel:123"));
        assertEquals("null tel:123 null", started());
        assertTrue(open("mailto:a@b.c"));
        assertEquals("Required application not found", ShadowToast.getTextOfLatestToast());
        open("intent://x#Intent;scheme=upi;S.browser_fallback_url=https%3A%2F%2Fpay.example%2F;end");
        assertEquals("https://pay.example/", shadowOf(activity.webView).getLastLoadedUrl());
        // a fallback that is no web address is not loaded
        open("intent://x#Intent;scheme=upi;S.browser_fallback_url=javascript%3Aalert(1);end");
        assertEquals("https://pay.example/", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("Required application not found", ShadowToast.getTextOfLatestToast());
        // Without the ;end terminator the link gets the "cannot be opened" toast, not the
        // missing-app toast.
        open("intent:#Intent;scheme=upi");
        assertEquals("Link cannot be opened", ShadowToast.getTextOfLatestToast());
        // WhatsApp links: a toast without the app, the app, or a chooser between both apps
        String wa = "https://wa.me/911234567890";
        open(wa);
        assertEquals("WhatsApp not installed", ShadowToast.getTextOfLatestToast());
        install(wa, "com.whatsapp");
        open(wa);
        assertEquals("com.whatsapp " + wa + " null", started());
        // With both packages resolving, the started intent carries no package or data, only an
        // EXTRA_TITLE, so a chooser is shown.
        install(wa, "com.whatsapp.w4b");
        open(wa);
        assertEquals("null null Select WhatsApp", started());
    }

    @Test
    public void mainFrameErrorOpensTheOfflineScreen() {
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "offline"; }
        };
        // A failed subresource request, with mainFrame false, starts nothing.
        client.onReceivedError(activity.webView, request("https://cdn.example/a.js", false), error);
        assertNull(started());
        client.onReceivedError(activity.webView, request("https://coursehub.example/app/", true), error);
        assertEquals(NoInternetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The main-frame error also finishes the activity, so the offline screen replaces it.
        assertTrue(activity.isFinishing());
    }
}
