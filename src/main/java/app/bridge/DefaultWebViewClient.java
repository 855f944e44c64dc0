/*
 * Leaves every link to the web view: returning false from shouldOverrideUrlLoading means the
 * WebView loads each URL itself, so popup pages keep their navigation inside the popup.
 */
package app.bridge;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class DefaultWebViewClient extends WebViewClient {
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        return false;
    }
}
