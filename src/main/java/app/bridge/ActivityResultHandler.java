/*
 * Passes results from the activity's launchers and from messaging-token tasks back to the web page
 * hosted in MainActivity. The kind chosen at construction picks the branch. onActivityResult
 * handles kinds 1 to 4 and treats any other kind as Google sign-in, while onComplete treats kind 0
 * as the token fetch and any other kind as a plain token handoff. The branches read and write
 * shared activity fields such as filePathCallback, pendingUri and cameraImagePath. They report to
 * the page through postJsonToWebView or a JsDispatchTask posted to the WebView.
 */
package app.bridge;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import auth.GoogleSignInHelper;
import auth.SignInResult;
import checks.Preconditions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import keys.ApiKey;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import signin.ApiConstants;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import util.Tasks;

/**
 * Activity-result and task-completion callbacks of MainActivity, selected by kind.
 */
public final class ActivityResultHandler implements OnCompleteListener<String>,
        ActivityResultCallback {

    /**
     * The same number means different things in the two callbacks, so kind 0 is the token fetch in
     * onComplete but would fall to the sign-in branch in onActivityResult.
     */
    public final int kind;
    /**
     * Every branch reports through this activity and reads or clears its fields, so the handler
     * must not outlive it.
     */
    public final com.telnenia.app.MainActivity activity;

    public ActivityResultHandler(com.telnenia.app.MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object result) {
        // The whole switch sits in one try so that checked JSON exceptions from the put calls
        // leave through rethrow without a throws clause.
        try {
            com.telnenia.app.MainActivity self = this.activity;
            switch (this.kind) {
                // picked image: report its URI to the page
                case 3: {
                    // The result is the picked content URI, and it is null when the picker is
                    // cancelled, in which case the page gets no event.
                    android.net.Uri uri = (android.net.Uri) result;
                    if (uri != null) {
                        org.json.JSONObject data = new org.json.JSONObject();
                        data.put("uri", uri.toString());
                        data.put("status", "success");
                        self.postJsonToWebView("onImageSelected", data);
                    }
                    return;
                }
                // camera permission result
                case 1: {
                    // The result is the permission grant flag; when it is true a fresh image file
                    // is created and turned into a content URI through the app's file provider
                    // authority.
                    Boolean granted = (Boolean) result;
                    if (granted.booleanValue()) {
                        java.io.File photoFile = self.createImageFile();
                        // If createImageFile returns null, nothing is launched and no message is
                        // shown.
                        if (photoFile != null) {
                            android.net.Uri cameraUri = androidx.core.content.FileProvider.getUriForFile(
                                    self, "com.telnenia.app.fileprovider", photoFile);
                            Preconditions.checkNotNull(cameraUri);
                            self.imagePickerLauncher.launch(cameraUri);
                        }
                    } else {
                        self.showToast("Camera permission denied");
                    }
                    return;
                }
                // photo taken: report its path to the page
                case 2: {
                    // The page is told only when the capture reports success and a path was
                    // recorded earlier in cameraImagePath.
                    boolean success = (Boolean) result;
                    if (success && self.cameraImagePath != null) {
                        org.json.JSONObject data = new org.json.JSONObject();
                        data.put("path", self.cameraImagePath);
                        data.put("status", "success");
                        self.postJsonToWebView("onImageCaptured", data);
                    }
                    return;
                }
                // file chooser result handed back to the web page
                case 4: {
                    ActivityResult activityResult = (ActivityResult) result;
                    Preconditions.checkNotNullParameter(activityResult, "result");
                    // With no pending page callback there is no one to answer, so the chooser
                    // result is dropped.
                    if (self.filePathCallback == null) {
                        return;
                    }
                    // Stays null for a cancelled or non-OK chooser, and the page callback then
                    // receives null.
                    android.net.Uri[] results = null;
                    if (activityResult.getResultCode() == android.app.Activity.RESULT_OK) {
                        android.content.Intent data = activityResult.getData();
                        // Multi-select results arrive as ClipData and win over a single data URI;
                        // three picked items give a three-element array in clip order.
                        if (data != null && data.getClipData() != null) {
                            android.content.ClipData clipData = data.getClipData();
                            Preconditions.checkNotNull(clipData);
                            results = new android.net.Uri[clipData.getItemCount()];
                            for (int i = 0; i < results.length; i++) {
                                android.content.ClipData clip = data.getClipData();
                                Preconditions.checkNotNull(clip);
                                results[i] = clip.getItemAt(i).getUri();
                            }
                        } else if ((data != null ? data.getData() : null) != null) {
                            android.net.Uri single = data.getData();
                            Preconditions.checkNotNull(single);
                            results = new android.net.Uri[]{single};
                        } else if (self.pendingUri != null) {
                            results = new android.net.Uri[]{self.pendingUri};
                        }
                    }
                    android.webkit.ValueCallback<android.net.Uri[]> cb = self.filePathCallback;
                    if (cb != null) {
                        cb.onReceiveValue(results);
                    }
                    // Cleared after use so each page callback is answered only once; a later
                    // result with no callback returns early above.
                    self.filePathCallback = null;
                    return;
                }
                // Google sign-in result
                default: {
                    // Builds a sign-in result from the returned intent: no intent gives an
                    // internal error, no account extra gives the extra status or an internal
                    // error, and an account gives success.
                    ActivityResult signInResult = (ActivityResult) result;
                    Preconditions.checkNotNullParameter(signInResult, "result");
                    ApiKey signInApi = ApiConstants.key;
                    Status internalError = Status.RESULT_INTERNAL_ERROR;
                    android.content.Intent intent = signInResult.getData();
                    SignInResult googleSignInResult;
                    if (intent == null) {
                        googleSignInResult = new SignInResult(null, internalError);
                    } else {
                        Status status = (Status) intent.getParcelableExtra("googleSignInStatus");
                        GoogleSignInAccount signedIn = (GoogleSignInAccount) intent.getParcelableExtra("googleSignInAccount");
                        if (signedIn == null) {
                            googleSignInResult = new SignInResult(null, status != null ? status : internalError);
                        } else {
                            googleSignInResult = new SignInResult(signedIn, Status.RESULT_SUCCESS);
                        }
                    }
                    Status resultStatus = googleSignInResult.status;
                    GoogleSignInAccount resultAccount;
                    Task signInTask;
                    // A status code at or below zero counts as success only together with an
                    // account; otherwise the task fails with ResolvableApiException when the
                    // status has a resolution, or with ApiException when it does not.
                    if (resultStatus.getStatusCode() <= 0 && (resultAccount = googleSignInResult.account) != null) {
                        signInTask = Tasks.forResult(resultAccount);
                    } else {
                        signInTask = Tasks.forException(resultStatus.getResolution() != null ? new ResolvableApiException(resultStatus) : new ApiException(resultStatus));
                    }
                    try {
                        // For a failed task, getResult throws the stored ApiException, which the
                        // catch below turns into onGoogleSignInError.
                        GoogleSignInAccount account =
                                (GoogleSignInAccount) signInTask.getResult(ApiException.class);
                        String tokenId = account != null ? account.idToken : null;
                        String userEmail = account != null ? account.email : null;
                        org.json.JSONObject data = new org.json.JSONObject();
                        data.put("status", "success");
                        data.put("idToken", tokenId);
                        data.put("email", userEmail);
                        self.postJsonToWebView("onGoogleSignInSuccess", data);
                        // The client is signed out right after the token and email have been
                        // posted to the page.
                        GoogleSignInHelper client = self.signInClient;
                        if (client == null) {
                            Preconditions.fail("googleSignInClient");
                            throw null;
                        }
                        client.signOut();
                    } catch (Exception e) {
                        // The page gets e.getMessage(), which may be null for some exceptions.
                        android.util.Log.e("GoogleSignIn", "Sign in failed", e);
                        org.json.JSONObject data = new org.json.JSONObject();
                        data.put("status", "error");
                        data.put("message", e.getMessage());
                        self.postJsonToWebView("onGoogleSignInError", data);
                    }
                    return;
                }
            }
        } catch (Throwable undeclared) {
            // Rethrows the caught throwable unchanged, checked or not.
            throw rethrow(undeclared);
        }
    }

    @Override
    public void onComplete(Task task) {
        // kind 0 is the token fetch; any other kind only forwards a successful token to the page.
        com.telnenia.app.MainActivity self = this.activity;
        switch (this.kind) {
            case 0: {
                Preconditions.checkNotNullParameter(task, "task");
                if (!task.isSuccessful()) {
                    // A failed fetch is only logged, and the page is not told.
                    android.util.Log.w("FCM", "Fetching FCM registration token failed", task.getException());
                } else {
                    String token = (String) task.getResult();
                    // Only the arrival is logged, never the token value.
                    android.util.Log.d("FCM_TOKEN_ACTUAL", "FCM registration token received");
                    android.webkit.CookieManager cm = android.webkit.CookieManager.getInstance();
                    // The cookie lives for 31536000 seconds, which is one year, on the app path.
                    // flush then writes it to persistent storage so it survives a restart.
                    cm.setCookie("https://coursehub.example/app/",
                            "fcm_token=" + token + "; Domain=coursehub.example; Path=/app/; Max-Age=31536000; SameSite=Lax; Secure");
                    cm.flush();
                    android.webkit.WebView wv = self.webView;
                    if (wv == null) {
                        Preconditions.fail("webView");
                        throw null;
                    }
                    // post runs the dispatch on the WebView's UI thread; mode 1 sends the fetched
                    // token.
                    wv.post(new JsDispatchTask(self, token, 1));
                }
                return;
            }
            default:
                Preconditions.checkNotNullParameter(task, "task");
                // A failed task is ignored without logging; on success mode 2 sends the token to
                // the page.
                if (task.isSuccessful()) {
                    String deviceToken = (String) task.getResult();
                    android.webkit.WebView wv = self.webView;
                    if (wv == null) {
                        Preconditions.fail("webView");
                        throw null;
                    }
                    wv.post(new JsDispatchTask(self, deviceToken, 2));
                }
                return;
        }
    }

    /**
     * Throws the given throwable as it is. The unchecked cast to T lets the compiler accept
     * checked exceptions without a throws clause, and the RuntimeException return type only lets
     * callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable it) throws T {
        throw (T) it;
    }
}
