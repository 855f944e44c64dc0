/*
 * Decides where the main web view's links go and reacts to page-load failures.
 * shouldOverrideUrlLoading leaves ordinary links to the web view and turns listed schemes and
 * messaging-app links into Android intents. It tries an installed messaging app first, then any
 * app that resolves the intent, then a web fallback address carried in the intent. When none of
 * those works it shows a toast, and it still reports the link as handled. A failed main-frame load
 * replaces the main activity with the offline screen.
 */
package app.bridge;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telnenia.app.MainActivity;
import com.telnenia.app.NoInternetActivity;

import checks.Preconditions;
import text.StringContains;
import text.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public MainWebViewClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        String string;
        Intent intent;
        MainActivity mainActivity = this.activity;
        Uri url = webResourceRequest != null ? webResourceRequest.getUrl() : null;
        // With no request or URL, returning false lets the WebView load it.
        if (url == null || (string = url.toString()) == null) {
            return false;
        }
        // Only external schemes and WhatsApp links are handed to other apps; everything else stays in the web view.
        if (!StringUtils.startsWith(string, "tel:", false) && !StringUtils.startsWith(string, "whatsapp:", false) && !StringContains.contains(string, "wa.me") && !StringContains.contains(string, "api.whatsapp.com") && !StringUtils.startsWith(string, "upi:", false) && !StringUtils.startsWith(string, "tez:", false) && !StringUtils.startsWith(string, "phonepe:", false) && !StringUtils.startsWith(string, "paytmmp:", false) && !StringUtils.startsWith(string, "mailto:", false) && !StringUtils.startsWith(string, "intent:", false) && !StringUtils.startsWith(string, "market:", false) && !StringUtils.startsWith(string, "maps:", false)) {
            // For example a plain https page matches none of these and is loaded in place, while
            // an https link that contains "wa.me" anywhere in its text goes on to the intent path.
            return false;
        }
        try {
            if (StringUtils.startsWith(string, "intent:", false)) {
                // For intent: links a BROWSABLE category is added and component and selector are
                // cleared, so the activity is resolved from action, data and categories rather
                // than named by the page.
                intent = Intent.parseUri(string, Intent.URI_INTENT_SCHEME);
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent("android.intent.action.VIEW", Uri.parse(string));
            }
            // This test matches any "whatsapp" substring, so it is wider than the scheme checks
            // above.
            if (StringContains.contains(string, "whatsapp") || StringContains.contains(string, "wa.me")) {
                // With no package set the query sees every handler; each match from the two
                // accepted packages gets its own copy pinned to that package.
                intent.setPackage(null);
                Intent intent2 = new Intent(intent);
                List<ResolveInfo> queryIntentActivities = mainActivity.getPackageManager().queryIntentActivities(intent2, PackageManager.MATCH_DEFAULT_ONLY);
                Preconditions.checkNotNullExpressionValue(queryIntentActivities, "queryIntentActivities(...)");
                ArrayList<Intent> arrayList = new ArrayList<>();
                Iterator<ResolveInfo> it = queryIntentActivities.iterator();
                while (it.hasNext()) {
                    String str = it.next().activityInfo.packageName;
                    if (Preconditions.areEqual(str, "com.whatsapp") || Preconditions.areEqual(str, "com.whatsapp.w4b")) {
                        Intent intent3 = new Intent(intent2);
                        intent3.setPackage(str);
                        arrayList.add(intent3);
                    }
                }
                if (!arrayList.isEmpty()) {
                    // With both packages installed the list holds two intents: the first becomes
                    // the chooser's target and the other is passed as an initial intent. With one,
                    // it starts directly; with none, control falls to the generic resolve below.
                    if (arrayList.size() == 1) {
                        mainActivity.startActivity(arrayList.get(0));
                    } else {
                        Intent intent4 = arrayList.remove(0);
                        Intent createChooser = Intent.createChooser(intent4, "Select WhatsApp");
                        createChooser.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) arrayList.toArray(new Intent[0]));
                        mainActivity.startActivity(createChooser);
                    }
                    return true;
                }
            }
            // Any app that can handle the intent, such as a dialer for tel:, is started and the
            // link is reported as handled.
            if (mainActivity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                mainActivity.startActivity(intent);
                return true;
            }
            // Only intents parsed from an intent: URI carry this extra; VIEW intents built from a
            // plain URI have none.
            String stringExtra = intent.getStringExtra("browser_fallback_url");
            // Only a web address is loaded as the fallback; any other scheme falls through to the toasts.
            if (stringExtra != null && (StringUtils.startsWith(stringExtra, "https://", true) || StringUtils.startsWith(stringExtra, "http://", true))) {
                WebView view = mainActivity.webView;
                if (view != null) {
                    view.loadUrl(stringExtra);
                    return true;
                }
                Preconditions.throwUninitializedPropertyAccessException("webView");
                throw null;
            }
            // Returning true in both toast cases keeps the web view from trying to load a scheme
            // it cannot show.
            if (StringContains.contains(string, "whatsapp") || StringContains.contains(string, "wa.me")) {
                mainActivity.showToast("WhatsApp not installed");
                return true;
            }
            mainActivity.showToast("Required application not found");
            return true;
        } catch (Exception e) {
            mainActivity.showToast("Link cannot be opened");
            return true;
        }
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // Only main-frame failures leave the page; a failing image or script does not. The
        // activity finishes so Back does not return to the broken page.
        if (webResourceRequest != null && webResourceRequest.isForMainFrame()) {
            MainActivity mainActivity = this.activity;
            Intent intent = new Intent(mainActivity, NoInternetActivity.class);
            mainActivity.startActivity(intent);
            mainActivity.finish();
        }
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }
}
