/*
 * Adapts WebView chrome callbacks for two hosts. In mode 1 the host is the main activity: this
 * mode logs console output, drives the progress bar, answers location and media permission
 * prompts, runs the file chooser and opens popup windows. Each popup gets its own WebView inside
 * an AlertDialog, with a mode 0 client whose host is that dialog, so a script closing the window
 * dismisses the dialog. Any callback a mode does not handle, and any other mode value, falls
 * through to the WebChromeClient default.
 */
package app.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.telnenia.app.MainActivity;

import common.PermissionGrantTask;
import checks.Preconditions;

import java.io.File;

/**
 * Chrome client for the main web view (mode 1) or for a popup window shown in a dialog (mode 0).
 */
public final class MainWebChromeClient extends WebChromeClient {

    /**
     * 0 for a popup with an AlertDialog host, 1 for the main view with a MainActivity host; the
     * cast in each branch depends on this pairing.
     */
    public final int mode;
    public final Object host;

    public MainWebChromeClient(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    /** Whether a page's origin is the portal's own, the one origin granted location and media. */
    public static boolean isPortalOrigin(Uri origin) {
        // The comparison calls equals on the literals, so a null scheme or host gives false; the
        // port is not compared, so an https origin with a port on the same host still matches.
        return "https".equals(origin.getScheme()) && "coursehub.example".equals(origin.getHost());
    }

    @Override
    public void onCloseWindow(WebView webView) {
        // When a popup page closes its window, the dialog is dismissed and the popup WebView is
        // destroyed so it does not outlive the dialog.
        switch (mode) {
            case 0: {
                AlertDialog alertDialog = (AlertDialog) host;
                alertDialog.dismiss();
                if (webView != null) {
                    webView.destroy();
                    return;
                }
                return;
            }
        }
        super.onCloseWindow(webView);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        switch (mode) {
            case 1: {
                // Returning true marks the message as handled; message, line and source are each
                // null-guarded, so a null message logs the text "null" for all three.
                Log.d("WebViewConsole", (consoleMessage != null ? consoleMessage.message() : null) + " -- From line " + (consoleMessage != null ? Integer.valueOf(consoleMessage.lineNumber()) : null) + " of " + (consoleMessage != null ? consoleMessage.sourceId() : null));
                return true;
            }
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        switch (mode) {
            case 1: {
                MainActivity mainActivity = (MainActivity) host;
                // The popup gets its own WebView with JavaScript, DOM storage and multiple windows
                // enabled, and its user agent passed through MainActivity.cleanUserAgent like the
                // main view's.
                WebView webView2 = new WebView(mainActivity);
                webView2.getSettings().setJavaScriptEnabled(true);
                webView2.getSettings().setDomStorageEnabled(true);
                webView2.getSettings().setSupportMultipleWindows(true);
                webView2.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                WebSettings settings = webView2.getSettings();
                String userAgentString = webView2.getSettings().getUserAgentString();
                Preconditions.checkNotNullExpressionValue(userAgentString, "getUserAgentString(...)");
                settings.setUserAgentString(MainActivity.cleanUserAgent(userAgentString));
                AlertDialog create = new AlertDialog.Builder(mainActivity).setView(webView2).create();
                // The mode 0 client with the dialog as host lets onCloseWindow dismiss this
                // dialog, and DefaultWebViewClient keeps the popup's links inside the popup.
                webView2.setWebChromeClient(new MainWebChromeClient(0, create));
                webView2.setWebViewClient(new DefaultWebViewClient());
                // WebView delivers a WebViewTransport in message.obj; the popup view is placed
                // into it and the message is sent back, which attaches the new window, and
                // returning true reports that a window was created.
                WebView.WebViewTransport webViewTransport = (message != null ? message.obj : null) instanceof WebView.WebViewTransport ? (WebView.WebViewTransport) (message != null ? message.obj : null) : null;
                if (webViewTransport != null) {
                    webViewTransport.setWebView(webView2);
                }
                if (message != null) {
                    message.sendToTarget();
                }
                create.show();
                return true;
            }
        }
        return super.onCreateWindow(webView, isDialog, isUserGesture, message);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        switch (mode) {
            case 1: {
                if (callback != null) {
                    // Only the portal's own origin gets the location; any other page is refused.
                    callback.invoke(origin, isPortalOrigin(Uri.parse(origin)), false);
                    return;
                }
                return;
            }
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onPermissionRequest(PermissionRequest permissionRequest) {
        switch (mode) {
            case 1: {
                Activity activity = (MainActivity) host;
                // The decision is handed to a PermissionGrantTask built with code 2 and the
                // activity, run on the UI thread.
                activity.runOnUiThread(new PermissionGrantTask(permissionRequest, 2, activity));
                return;
            }
        }
        super.onPermissionRequest(permissionRequest);
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        switch (mode) {
            case 1: {
                MainActivity mainActivity = (MainActivity) host;
                // Progress below 100 shows the bar and sets its value, for example 40 shows the
                // bar at 40; 100 hides it. A missing bar throws.
                if (newProgress < 100) {
                    ProgressBar progressBar = mainActivity.progressBar;
                    if (progressBar == null) {
                        Preconditions.throwUninitializedPropertyAccessException("progressBar");
                        throw null;
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    ProgressBar progressBar2 = mainActivity.progressBar;
                    if (progressBar2 != null) {
                        progressBar2.setProgress(newProgress);
                    } else {
                        Preconditions.throwUninitializedPropertyAccessException("progressBar");
                        throw null;
                    }
                } else {
                    ProgressBar progressBar3 = mainActivity.progressBar;
                    if (progressBar3 != null) {
                        progressBar3.setVisibility(View.GONE);
                    } else {
                        Preconditions.throwUninitializedPropertyAccessException("progressBar");
                        throw null;
                    }
                }
                super.onProgressChanged(webView, newProgress);
                return;
            }
        }
        super.onProgressChanged(webView, newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        switch (mode) {
            case 1: {
                MainActivity mainActivity = (MainActivity) host;
                // A chooser still waiting is answered with null first, because WebView expects
                // each callback to be answered once and a pending one stops later choosers from
                // opening.
                ValueCallback valueCallback2 = mainActivity.filePathCallback;
                if (valueCallback2 != null) {
                    valueCallback2.onReceiveValue(null);
                }
                mainActivity.filePathCallback = valueCallback;
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // If no image file can be created, the camera intent gets no output extra and
                // pendingUri keeps its old value.
                File file = mainActivity.createImageFile();
                if (file != null) {
                    Uri uri = FileProvider.getUriForFile(mainActivity, "com.telnenia.app.fileprovider", file);
                    intent.putExtra("output", uri);
                    mainActivity.pendingUri = uri;
                }
                Intent intent2 = new Intent("android.intent.action.GET_CONTENT");
                intent2.addCategory("android.intent.category.OPENABLE");
                intent2.setType("*/*");
                // Multiple selection is allowed only when the page asked for MODE_OPEN_MULTIPLE.
                if (fileChooserParams != null && fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                    intent2.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                }
                // The document picker is the chooser's main intent and the camera capture is
                // offered as an extra initial option.
                Intent[] intentArr = {intent};
                Intent intent3 = new Intent("android.intent.action.CHOOSER");
                intent3.putExtra("android.intent.extra.INTENT", intent2);
                intent3.putExtra("android.intent.extra.TITLE", "File Chooser");
                intent3.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) intentArr);
                // Returning true tells WebView the callback stored above will be answered later,
                // through the result of this launcher.
                mainActivity.locationPermissionLauncher.launch(intent3);
                return true;
            }
        }
        return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
    }
}
