/*
 * Hosts the app's WebView screen. onCreate first checks for a validated internet connection. It
 * may then start an in-app review request, set up the WebView and its JavaScript bridge, build
 * Google sign-in options, store the device ID as a cookie, request the FCM token, load the start
 * page, ask for missing runtime permissions and register a broadcast receiver. Share intents,
 * whether on cold start or through onNewIntent, reach page JavaScript through tasks posted to the
 * WebView, and postJsonToWebView does the same for other events. onDestroy unregisters the
 * receiver and any pending location listener.
 */
package com.telnenia.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.bridge.ActivityResultHandler
import app.bridge.BridgeRunnable
import app.bridge.CompatHelper
import app.bridge.DispatchReceiver
import app.bridge.ExitDialogListener
import app.bridge.JsDispatchTask
import app.bridge.MainWebChromeClient
import app.bridge.MainWebViewClient
import app.bridge.MultiTaskCallback
import app.bridge.WebAppBridge
import app.callbacks.PermissionResultCallback
import app.callbacks.VersionCheckCallback
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApi
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.ApiExceptionMapper
import com.google.android.gms.common.internal.Preconditions
import com.google.firebase.messaging.FirebaseMessaging
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import org.json.JSONObject
import okhttp3.OkHttpClient
import okhttp3.Request
import review.PendingRequestListener
import review.ReviewErrorCode
import review.ReviewException
import review.ReviewManager
import review.ReviewRequest
import review.ReviewService
import service.PlayLogger
import signin.ApiConstants

/**
 * The lateinit views are assigned only after the network check passes, so any code that can run
 * after an offline finish must test ::webView.isInitialized first, as onDestroy does.
 */
class MainActivity : AppCompatActivity() {

    /**
     * handleShareIntent, postJsonToWebView and onBackPressed all use this without checking, so
     * they rely on onCreate having passed the network check.
     */
    lateinit var webView: WebView

    lateinit var progressBar: ProgressBar

    lateinit var signInClient: auth.GoogleSignInHelper

    /**
     * createImageFile sets this to the absolute path of the temp file it just made. When creation
     * throws, the previous value stays.
     */
    @JvmField
    var cameraImagePath: String? = null

    @JvmField
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    @JvmField
    var pendingUri: Uri? = null

    /** The location listener last registered for the page (getLocation, startLocation). */
    @JvmField
    var locationListener: LocationListener? = null

    /**
     * One client shared by every checkAppVersion call.
     */
    @JvmField
    val okHttpClient = OkHttpClient()

    @JvmField
    val versionCheckUrl =
        "https://coursehub.example/app/api/version_check.php"

    /**
     * Registered at the end of onCreate for the FCM_MESSAGE action and unregistered in onDestroy.
     */
    @JvmField
    val fcmReceiver = DispatchReceiver(0, this)

    /**
     * The launchers are field initializers, so registration happens before the activity reaches
     * STARTED, as registerForActivityResult requires. This one asks for a single runtime
     * permission, and its Boolean result goes to ActivityResultHandler with code 1.
     */
    @JvmField
    val filePickerLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission(), ActivityResultHandler(this, 1) as ActivityResultCallback<Boolean>)

    /**
     * Takes the target Uri for the photo. The Boolean result, whether an image was saved there,
     * goes to code 2.
     */
    @JvmField
    val imagePickerLauncher: ActivityResultLauncher<Uri> = registerForActivityResult(ActivityResultContracts.TakePicture(), ActivityResultHandler(this, 2) as ActivityResultCallback<Boolean>)

    /**
     * Takes a MIME type string. The picked Uri, or null when cancelled, goes to code 3.
     */
    @JvmField
    val cameraCaptureLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.GetContent(), ActivityResultHandler(this, 3) as ActivityResultCallback<Uri>)

    /**
     * Launches an Intent, and the raw ActivityResult goes to code 4. The launcher below does the
     * same with code 5.
     */
    @JvmField
    val locationPermissionLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler(this, 4) as ActivityResultCallback<ActivityResult>)

    @JvmField
    val mediaPermissionLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler(this, 5) as ActivityResultCallback<ActivityResult>)

    /**
     * Launched by onCreate with only the missing permissions. The grant map goes to
     * PermissionResultCallback(1).
     */
    @JvmField
    val permissionsLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), PermissionResultCallback(1))

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /* -------------------- EXIT -------------------- */
    override fun onBackPressed() {
        // Back steps through WebView history first. The exit dialog appears only when there is no
        // page left to return to.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            AlertDialog.Builder(this).apply {
                setTitle("Exit Course Hub")
                setMessage("Are you sure you want to exit the app?")
                // The negative button has a null listener, so "Stay" only dismisses the dialog.
                setPositiveButton("Exit", ExitDialogListener(this@MainActivity))
                setNegativeButton("Stay", null)
            }.create().show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // --- Modern Network Check ---
        val connectivityManager =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // On API 23+ the active network needs both INTERNET and VALIDATED. A network that fails
        // validation, such as a captive portal, counts as offline.
        val hasInternet: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork
            if (network != null) {
                val capabilities = connectivityManager.getNetworkCapabilities(network)

                capabilities?.run {
                    hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                } ?: false
            } else {
                false
            }
        } else {
            // Older APIs only check that the active network reports connected.
            @Suppress("DEPRECATION")
            connectivityManager.activeNetworkInfo?.isConnected == true
        }

        // Returning here skips setContentView and all later setup, so webView stays uninitialized
        // and fcmReceiver is never registered.
        if (!hasInternet) {
            startActivity(Intent(this, NoInternetActivity::class.java))
            finish()
            return
        }

        // --- Rating & Review Logic ---
        val prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // A value of 0 means install_time has never been stored, which is treated as the first
        // launch.
        val installTime = prefs.getLong("install_time", 0L)
        val hasRated = prefs.getBoolean("has_rated", false)

        // The first launch only records the time, so a review is never requested on that run.
        if (installTime == 0L) {
            prefs.edit().putLong("install_time", System.currentTimeMillis()).apply()
        } else {
            // toDays truncates. After 80 hours it gives 3 and the request is eligible, while after
            // 71 hours it gives 2.
            val daysUsed = TimeUnit.MILLISECONDS.toDays(
                System.currentTimeMillis() - installTime
            )

            if (daysUsed >= 3 && !hasRated) {
                val reviewContext = applicationContext ?: this
                val reviewService = ReviewService(reviewContext)
                val reviewManager = ReviewManager(reviewService)
                val service = reviewManager.service
                val logger = ReviewService.logger
                logger.log("requestInAppReview (%s)", service.packageName)
                val reviewFlow: com.google.android.gms.tasks.Task<Any?>
                // Without a service connection the flow fails at once with a ReviewException
                // carrying status code -1, and no request is sent.
                if (service.connection == null) {
                    // The Play Store is unavailable: complete the flow with an error
                    if (Log.isLoggable("PlayCore", Log.ERROR)) {
                        Log.e(
                            "PlayCore",
                            PlayLogger.format(
                                logger.prefix,
                                "Play Store app is either not installed or not the official version",
                                *arrayOf<Any>()
                            )
                        )
                    }
                    val errorMessages = ReviewErrorCode.messages
                    // If the messages map has no entry for -1, the text is just "Review Error(-1):
                    // ". Otherwise the message is followed by a reference link ending in the
                    // code's name from names.
                    val errorText = String.format(
                        Locale.getDefault(),
                        "Review Error(%d): %s",
                        -1,
                        if (!errorMessages.containsKey(-1)) ""
                        else errorMessages[-1] +
                            " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#" +
                            ReviewErrorCode.names[-1] + ")"
                    )
                    val status = Status(-1, errorText)
                    reviewFlow = com.google.android.gms.tasks.Tasks.forException(ReviewException(status))
                } else {
                    // Both branches produce a Task, so the listener at the end is attached the
                    // same way either way.
                    val completion = com.google.android.gms.tasks.TaskCompletionSource<Any?>()
                    val connection = service.connection
                    val reviewRequest = ReviewRequest(service, completion, completion, 0)
                    // The completion is added to the pending set and its completion listener is
                    // attached under one lock, so no other thread sees one change without the
                    // other.
                    synchronized(connection.lock) {
                        connection.pendingRequests.add(completion)
                        completion.task.addOnCompleteListener(PendingRequestListener(connection, completion))
                    }
                    synchronized(connection.lock) {
                        // getAndIncrement returns the old count. The first request sees 0 and logs
                        // nothing, and a second request sees 1 and logs the debug line.
                        if (connection.connectCount.getAndIncrement() > 0) {
                            val connectionLogger = connection.logger
                            if (Log.isLoggable("PlayCore", Log.DEBUG)) {
                                Log.d(
                                    "PlayCore",
                                    PlayLogger.format(
                                        connectionLogger.prefix,
                                        "Already connected to the service.",
                                        *arrayOf<Any>()
                                    )
                                )
                            }
                        }
                    }
                    // The mode-0 request built above is wrapped in a mode-1 request and run on the
                    // connection's handler rather than on this thread.
                    connection.handler().post(ReviewRequest(connection, completion, reviewRequest, 1))
                    reviewFlow = completion.task
                }
                // Runs when the flow finishes or fails, with the manager, this activity and prefs
                // passed to MultiTaskCallback with code 0.
                reviewFlow.addOnCompleteListener(MultiTaskCallback(reviewManager, this, prefs, 0))
            }
        }

        // --- UI Setup ---
        setContentView(R.layout.activity_main)
        // These lookups must follow setContentView, or findViewById finds no views.
        webView = findViewById(R.id.webview)
        progressBar = findViewById(R.id.progressBar)
        webView.webViewClient = MainWebViewClient(this)

        webView.webChromeClient = MainWebChromeClient(1, this)
        val settings = webView.settings

        // JavaScript and DOM storage are on so the page can run and call the bridge added below.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.allowFileAccess = true
        settings.allowContentAccess = true
        settings.setGeolocationEnabled(true)
        settings.mediaPlaybackRequiresUserGesture = false
        // Together with automatic window opening, this lets page scripts request new windows,
        // which are then passed to the chrome client.
        settings.setSupportMultipleWindows(true)
        settings.javaScriptCanOpenWindowsAutomatically = true

        val userAgent = settings.userAgentString

        // The user agent is rewritten before the first loadUrl below, so every request from this
        // WebView sends the cleaned string.
        settings.userAgentString = cleanUserAgent(userAgent)

        // Page scripts reach WebAppBridge as the global object Android.
        webView.addJavascriptInterface(WebAppBridge(this), "Android")
        // The call is enqueued and returns at once, and its response arrives on an OkHttp thread.
        checkAppVersion()

        // --- Google Sign-In options, built from the default sign-in options ---
        val defaultSignInOptions = GoogleSignInOptions.DEFAULT_SIGN_IN
        Preconditions.checkNotNull(defaultSignInOptions)
        // A new HashSet is filled from the default scopes, so the additions below do not change
        // DEFAULT_SIGN_IN.
        val scopeSet = HashSet(defaultSignInOptions.scopes)
        val authCodeRequested = defaultSignInOptions.serverAuthCodeRequested
        val forceCodeRefresh = defaultSignInOptions.forceCodeForRefreshToken
        val existingServerClientId = defaultSignInOptions.serverClientId
        val account = defaultSignInOptions.account
        val hostedDomain = defaultSignInOptions.hostedDomain
        val extensions = GoogleSignInOptions.extensionsByType(defaultSignInOptions.extensions)
        val logSessionId = defaultSignInOptions.logSessionId

        Preconditions.checkNotEmpty("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
        // Passes when the defaults have no server client ID or the same one. A different ID throws
        // IllegalArgumentException with the given message.
        Preconditions.checkArgument(
            existingServerClientId == null ||
                existingServerClientId == "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com",
            "two different server client ids provided"
        )

        scopeSet.add(GoogleSignInOptions.SCOPE_EMAIL)

        // When the games scope is present, the games-lite scope is dropped from the set.
        if (scopeSet.contains(GoogleSignInOptions.SCOPE_GAMES)) {
            val scope = GoogleSignInOptions.SCOPE_GAMES_LITE
            if (scopeSet.contains(scope)) {
                scopeSet.remove(scope)
            }
        }

        // The email scope was just added, so the set is never empty here and the open ID scope is
        // always added.
        if (account == null || !scopeSet.isEmpty()) {
            scopeSet.add(GoogleSignInOptions.SCOPE_OPEN_ID)
        }

        // The copied default fields are passed unchanged. The adjusted scope list replaces the
        // original, and the server client ID is the one checked above.
        val gso = GoogleSignInOptions(
            3,
            ArrayList(scopeSet),
            account,
            true,
            authCodeRequested,
            forceCodeRefresh,
            "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com",
            hostedDomain,
            extensions,
            logSessionId
        )

        val apiOptions = ApiConstants.key
        val exceptionMapper = ApiExceptionMapper()

        val looper = mainLooper

        // Validate the Looper
        Preconditions.checkNotNull(looper, "Looper must not be null.")

        // The API settings pair the exception mapper with the main looper checked above.
        val apiSettings = GoogleApi.Settings(exceptionMapper, looper)

        // Create the GoogleApi instance
        signInClient = auth.GoogleSignInHelper(
            this,
            this,
            apiOptions,
            gso,
            apiSettings
        )

        // --- Device ID Cookie Sync ---
        val deviceId: String? =
            Settings.Secure.getString(
                contentResolver,
                Settings.Secure.ANDROID_ID
            )

        // Third-party cookies are allowed for this WebView only.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        // Max-Age 31536000 seconds is 365 days, and Secure keeps the cookie off plain HTTP. A null
        // ANDROID_ID is concatenated as the text "null".
        val cookieString =
            "device_id=" + deviceId +
                    "; Domain=" + "coursehub.example" +
                    "; Path=" + "/app/" +
                    "; Max-Age=" + "31536000" +
                    "; SameSite=Lax" +
                    "; Secure"

        // flush writes the cookie store to persistent storage now instead of at a later sync.
        cookieManager.setCookie("https://coursehub.example/app/", cookieString)
        cookieManager.flush()

        Log.d("DeviceID", "Set cookie: $cookieString")

        // --- Firebase Initialization ---
        try {
            // Fetch the FCM token on the messaging executor
            FirebaseMessaging.getInstance().token.addOnCompleteListener(ActivityResultHandler(this, 0))
        } catch (e: IllegalStateException) {
            // FirebaseMessaging.getInstance throws IllegalStateException when Firebase has no
            // default app. The error is logged and the screen continues without a token.
            Log.e(
                "FCM", "Firebase not initialized. Ensure google-services.json is present.", e
            )
        }

        // --- Load Content ---
        webView.loadUrl("https://coursehub.example/app/")

        // Request the Android permissions that are not granted yet
        val permissionsToRequest = mutableListOf(
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

        // Notifications (Android 13+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33.
            permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS)
        }

        // Only permissions not yet granted remain. When all are granted, no request dialog is
        // shown.
        val missingPermissions = permissionsToRequest.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }

        if (missingPermissions.isNotEmpty()) {
            permissionsLauncher.launch(
                missingPermissions.toTypedArray()
            )
        }

        // --- Handle Share Intent on Cold Start ---
        handleShareIntent(intent)
        // fcmReceiver receives only broadcasts with this action.
        val filter = IntentFilter("com.telnenia.app.FCM_MESSAGE")

        // Context.RECEIVER_NOT_EXPORTED exists from API 33 and stops other apps from delivering to
        // this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                fcmReceiver,
                filter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(
                fcmReceiver,
                filter
            )
        }
    }

    /**
     * Both cleanups run after super.onDestroy. The location listener is removed only if one is
     * still set.
     */
    override fun onDestroy() {
        super.onDestroy()
        // An offline start finishes before the receiver is registered
        if (::webView.isInitialized) unregisterReceiver(fcmReceiver)
        // A location listener still waiting for its fix is released with the activity.
        locationListener?.let { (getSystemService(LOCATION_SERVICE) as LocationManager).removeUpdates(it) }
    }

    /**
     * setIntent makes later getIntent calls return this share intent instead of the launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleShareIntent(intent)
    }

    /**
     * The response is handled by VersionCheckCallback with code 1.
     */
    fun checkAppVersion() {
        val request = Request.Builder().url(versionCheckUrl).build()
        okHttpClient.newCall(request).enqueue(VersionCheckCallback(1, this))
    }

    fun handleShareIntent(intent: Intent?) {
        // Only ACTION_SEND is handled, and any other intent is ignored.
        if (intent == null || Intent.ACTION_SEND != intent.action) return

        when {
            "text/plain" == intent.type -> {
                val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)
                webView.post(JsDispatchTask(this, sharedText, 0))
            }
            // Any image MIME type matches, and the stream Uri goes to JsDispatchTask with code 3.
            intent.type?.startsWith("image/") == true -> {
                val imageUri =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // On API 33+ the stream is read through CompatHelper. A missing stream
                        // passes null instead of a string.
                        CompatHelper.getSharedStream(intent) as Uri?
                    } else {
                        @Suppress("DEPRECATION")
                        intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                    }
                webView.post(JsDispatchTask(this, imageUri?.toString(), 3))
            }
        }
    }

    /**
     * Posting puts the BridgeRunnable on the WebView's UI thread, so callers on any thread can use
     * this.
     */
    fun postJsonToWebView(event: String, data: JSONObject) {
        webView.post(BridgeRunnable(data, event, this, 0))
    }

    // --- Native Share Handling ---
    companion object {
        @JvmStatic
        fun shareContent(activity: MainActivity, text: String?, path: String?) {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = if (path != null) "image/*" else "text/plain"
                putExtra(Intent.EXTRA_TEXT, text)
                if (path != null) {
                    val file = File(path)
                    // The authority must match the FileProvider declared for the app. A file
                    // outside its configured paths makes getUriForFile throw
                    // IllegalArgumentException.
                    val uri = FileProvider.getUriForFile(
                        activity,
                        "com.telnenia.app.fileprovider",
                        file
                    )
                    putExtra(
                        Intent.EXTRA_STREAM, uri
                    )
                    // This flag lets the chosen target read the content Uri.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            }
            // A chooser is always shown, even when only one app can take the intent.
            activity.startActivity(Intent.createChooser(intent, "Share via"))
        }

        @JvmStatic
        fun cleanUserAgent(ua: String): String {
            return ua
                .replace(
                    "; wv",
                    ""
                )
                .replace(
                    Pattern.compile("Version/\\d+\\.\\d+\\s*").toRegex(),
                    ""
                )
        }
    }

    /**
     * Names the file JPEG_ plus the local date and time plus a random suffix, ending in .jpg. A
     * null storage directory makes createTempFile use the system temp directory. Any exception
     * returns null.
     */
    fun createImageFile(): File? {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return try {
            File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir).apply {
                cameraImagePath = absolutePath
            }
        } catch (e: Exception) {
            null
        }
    }
}
