/*
 * Checks how MainActivity and its WebAppBridge carry data between Android and the loaded page.
 * Share intents and bridge calls end as JavaScript callbacks, read back through the WebView
 * shadow, or as started activities, permission requests and toasts. Tests call the bridge object
 * directly instead of going through JavaScript, then idle the main looper so that posted work
 * reaches the page. The static helpers online, page and bridge are shared, and UpdateFlowTest also
 * uses online to get a set-up activity.
 */
package app.bridge;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import androidx.core.content.FileProvider;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.provider.FirebaseInitProvider;
import com.telnenia.app.MainActivity;
import com.telnenia.app.StartApp;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import platform.FirebaseAppInfo;

// A12 shares into the app, B2-B6 the page's Android.* calls, on MainActivity as Robolectric builds it.
@RunWith(RobolectricTestRunner.class)
public class WebAppBridgeTest {

    // MainActivity online (INTERNET + VALIDATED) with its start-up permission request cleared.
    // FileProvider caches the files dirs of the test that used it first: forget them.
    static ActivityController<MainActivity> online(Intent intent) {
        // Marks the app online before setup; when offline, MainActivity starts the offline screen
        // instead, as ScreensTest shows.
        StartApp.setOnline(RuntimeEnvironment.getApplication(), true);
        // Reflection reaches the private static map, and clearing it before setup makes
        // FileProvider resolve paths under this test's directories.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Drops the activity starts queued during setup, so each test's first
        // getNextStartedActivity sees only what the test caused.
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    // The last JavaScript the page got once the main thread is idle.
    static String page(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns a missing script into "null"; slashes escaped as \/ by JSON
        // encoding are restored so expected URIs match as plain text.
        return String.valueOf(shadowOf(activity.webView).getLastEvaluatedJavascript()).replace("\\/", "/");
    }

    static WebAppBridge bridge(MainActivity activity) {
        // The object MainActivity registered on the WebView under the name Android, which is the
        // one page JavaScript calls.
        return (WebAppBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
    }

    @Test
    public void sharedTextAndImageReachThePage() {
        // Cold start: the share arrives as the launch intent.
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "cold");
        ActivityController<MainActivity> controller = online(text);
        assertTrue(page(controller.get()).contains("onTextShared({\"text\":\"cold\"})"));
        // Warm start: newIntent delivers a second share to the running activity.
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://g/7")));
        assertTrue(page(controller.get()).contains("onImageShared({\"uri\":\"content://g/7\"})"));
    }

    @Test
    public void getFcmTokenHandsTheTokenToThePage() throws Exception {
        // Sets up FirebaseInitProvider before the activity, so FirebaseMessaging is initialized
        // when getFcmToken asks for a token.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        MainActivity activity = online(null).get();
        // A marker script, so the loop can tell when the token callback has replaced it.
        activity.webView.evaluateJavascript("before", null);
        bridge(activity).getFcmToken();
        // Polls up to 100 times, 20 ms apart, because the token is delivered asynchronously.
        for (int i = 0; i < 100 && page(activity).equals("before"); i++) Thread.sleep(20);
        assertTrue(page(activity).contains("onFcmTokenReceived({\"token\":\"" + FirebaseMessaging.getInstance().getToken().getResult() + "\"})"));
        FirebaseAppInfo.getInstance().delete();
    }

    @Test
    public void shareDataAndShareWhatsApp() throws Exception {
        MainActivity activity = online(null).get();
        // A real file under the external Pictures dir, which shareData must turn into a
        // FileProvider URI.
        File image = new File(activity.getExternalFilesDir("Pictures"), "a.jpg");
        image.createNewFile();
        bridge(activity).shareData("{\"text\":\"hi\",\"path\":\"" + image + "\"}");
        // The started activity carries the actual send intent as its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/* hi", send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
        // The file path is shared as a content URI under the app's FileProvider authority.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://com.telnenia.app.fileprovider/"));
        // the phone number is no image path: a text share to WhatsApp, or a toast without it
        bridge(activity).shareWhatsApp("hello", "+911234567890");
        send = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp text/plain hello", send.getPackage() + " " + send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
        // From here on, starting an activity that nothing resolves fails, so the next call finds
        // no app for the share and shows a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bridge(activity).shareWhatsApp("hello", null);
        assertEquals("WhatsApp not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationAsksToastsOrReachesThePage() {
        ActivityController<MainActivity> controller = online(null);
        MainActivity activity = controller.get();
        ShadowLocationManager lm = shadowOf(activity.getSystemService(LocationManager.class));
        Location fix = new Location(GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        bridge(activity).startLocation();
        // Without the permission, startLocation only requests fine location.
        assertEquals("android.permission.ACCESS_FINE_LOCATION", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // no provider: a toast without a last fix, else the last passive fix
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        lm.setProviderEnabled(GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        bridge(activity).startLocation();
        assertEquals("Please enable location services", ShadowToast.getTextOfLatestToast());
        // With both providers off, the last fix of the passive provider is sent to the page
        // instead of the toast.
        lm.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);
        bridge(activity).startLocation();
        assertTrue(page(activity).contains("onLocationReceived({\"lat\":12.5,\"lng\":77.25})"));
        // GPS on: startLocation (LocationReceiver) and getLocation each send the next fix
        lm.setProviderEnabled(GPS_PROVIDER, true);
        // Each round moves the fix one degree north so the page text proves that a fresh fix
        // arrived: 12.5 becomes 13.5 for startLocation, then 14.5 for getLocation.
        for (Runnable call : new Runnable[]{bridge(activity)::startLocation, bridge(activity)::getLocation}) {
            call.run();
            fix.setLatitude(fix.getLatitude() + 1);
            lm.simulateLocation(fix);
            assertTrue(page(activity).contains("{\"lat\":" + fix.getLatitude() + ","));
        }
        // requests with no fix yet keep one listener, released with the activity
        bridge(activity).getLocation();
        bridge(activity).startLocation();
        bridge(activity).getLocation();
        // Three requests made while no fix arrives still register a single listener.
        assertEquals(1, lm.getLocationUpdateListeners().size());
        controller.destroy();
        // Destroying the activity removes that listener.
        assertEquals(0, lm.getLocationUpdateListeners().size());
    }

    @Test
    public void cameraAsksThenSendsThePhotoAndGallerySendsTheUri() {
        MainActivity activity = online(null).get();
        ShadowActivity shadow = shadowOf(activity);
        String[] camera = {"android.permission.CAMERA"};
        bridge(activity).openCamera();
        // Grant result -1 is a denial and gives the denied toast; 0 below is a grant, which starts
        // the capture activity.
        activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, camera, new int[]{-1});
        assertEquals("Camera permission denied", ShadowToast.getTextOfLatestToast());
        bridge(activity).openCamera();
        activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, camera, new int[]{0});
        // Result code -1 is RESULT_OK; the capture returns no data, so the page receives the path
        // the activity kept in cameraImagePath.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, -1, null);
        assertTrue(page(activity).contains("onImageCaptured({\"path\":\"" + activity.cameraImagePath));
        bridge(activity).pickFromGallery();
        // The gallery result carries its URI as the intent data, and the page receives it
        // unchanged.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, -1, new Intent().setData(Uri.parse("content://m/1")));
        assertTrue(page(activity).contains("onImageSelected({\"uri\":\"content://m/1\""));
    }
}
