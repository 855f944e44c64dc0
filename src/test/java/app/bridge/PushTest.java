/*
 * Runs the app's messaging service and a live activity against a Firebase instance started for
 * each test. The tests check what a push or a token reaches: the page's JavaScript, the cookie,
 * the notification shade and the token store. push() feeds a raw MESSAGING_EVENT start to the
 * service and waits for its executor and the main looper. It then returns the one notification
 * posted, or null. registration() drives the mapping of token-request results directly with a
 * Bundle.
 */
package app.bridge;

import static app.bridge.WebAppBridgeTest.page;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.webkit.CookieManager;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.provider.FirebaseInitProvider;
import com.sun.net.httpserver.HttpServer;
import com.telnenia.app.MainActivity;
import com.telnenia.app.MyFirebaseMessagingService;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import javax.imageio.ImageIO;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import platform.FirebaseAppInfo;
import support.TokenRecord;

// A10, B2, C3: push messages reach the page and the shade; the token goes through the token steps.
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager nm = app.getSystemService(NotificationManager.class);

    // Robolectric installs no manifest providers: do it as the system does at process start.
    @Before
    public void startFirebase() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    @After
    public void stopFirebase() {
        // Deleting the default app lets the next @Before initialize it again without clashing.
        FirebaseAppInfo.getInstance().delete();
    }

    // A MESSAGING_EVENT start, as the push service sends it; returns the notification posted.
    Notification push(MyFirebaseMessagingService svc, String... extras) throws Exception {
        // The shade is cleared first, so the notification returned comes from this message alone.
        nm.cancelAll();
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // extras alternate key and value, so the count must be even.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // Start id 1 with flags 0, as for a first start.
        svc.onStartCommand(intent, 0, 1);
        // Waiting on an empty task and then idling the main looper lets the handling and the
        // posting it schedules finish before the shade is read.
        svc.executor.submit(() -> {}).get();
        idle();
        return shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into "null" rather than throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void tokenAndDataMessageReachThePage() throws Exception {
        MainActivity activity = WebAppBridgeTest.online(null).get();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The token reaches the page through onFcmTokenReceived and the cookie store as fcm_token
        // for the portal URL.
        assertTrue(page(activity).contains("onFcmTokenReceived({\"token\":\"" + token + "\"})"));
        assertTrue(CookieManager.getInstance().getCookie("https://coursehub.example/app/").contains("fcm_token=" + token));

        // The channel is deleted first, so its presence below shows the service creates it when it
        // starts.
        nm.deleteNotificationChannel("supreme_board_alerts_v1");
        MyFirebaseMessagingService svc = Robolectric.setupService(MyFirebaseMessagingService.class);
        assertNotNull(nm.getNotificationChannel("supreme_board_alerts_v1"));
        // The data keys title and message fill the notification; the extra room key is passed to
        // the page in the JSON.
        Notification n = push(svc, "from", "board", "title", "Exam", "message", "Today", "room", "B2");
        String js = page(activity);
        assertTrue(js.contains("onPushReceived(") && js.contains("\"room\":\"B2\""));
        assertEquals("supreme_board_alerts_v1", n.getChannelId());
        assertEquals("Exam", text(n, Notification.EXTRA_TITLE));
        assertEquals("Today", text(n, Notification.EXTRA_TEXT));
    }

    @Test
    public void notificationFallbacksAndPicture() throws Exception {
        MyFirebaseMessagingService svc = Robolectric.setupService(MyFirebaseMessagingService.class);
        // With only a notification body, the title falls back to a fixed name.
        assertEquals("Supreme Board", text(push(svc, "gcm.n.body", "Body only"), Notification.EXTRA_TITLE));
        // With only a data title, the text falls back to a fixed placeholder.
        assertEquals("New Alert", text(push(svc, "title", "Title only"), Notification.EXTRA_TEXT));
        // The notification title wins over the data title, while the text can come from the data
        // body.
        Notification n = push(svc, "gcm.n.title", "Note", "title", "Data", "body", "from data");
        assertEquals("Note", text(n, Notification.EXTRA_TITLE));
        assertEquals("from data", text(n, Notification.EXTRA_TEXT));
        // A message with neither a title nor a body posts nothing, so push returns null.
        assertNull(push(svc, "room", "B2"));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port; only /ok.png is served, so any other path gets
        // a 404.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String template = Notification.EXTRA_TEMPLATE;
        // An image that downloads gives the big-picture style.
        assertEquals("android.app.Notification$BigPictureStyle", push(svc, "gcm.n.title", "P", "gcm.n.image", base + "/ok.png").extras.getString(template));
        // A failed image download falls back to the big-text style.
        assertEquals("android.app.Notification$BigTextStyle", push(svc, "title", "P", "image", base + "/gone.png").extras.getString(template));
        server.stop(0);
    }

    @Test
    public void changedTokenIsSavedAndReachesOnNewTokenOnce() throws Exception {
        MyFirebaseMessagingService svc = Robolectric.setupService(MyFirebaseMessagingService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyFirebaseMessagingService.class), svc.onBind(null));
        SharedPreferences store = app.getSharedPreferences("com.google.android.gms.appid", 0);
        String key = "|T|" + app.getPackageName() + "|*";
        // Seeds a stored token "old", so the token fetched next counts as changed.
        store.edit().putString(key, TokenRecord.create("old", "1", 0)).commit();

        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The fetch overwrites the stored record with the new token.
        assertEquals(token, TokenRecord.parse(store.getString(key, null)).token);
        idle();
        // The new token is delivered through the bound service, so the looper and the service
        // executor are both drained before the log is read.
        svc.executor.submit(() -> {}).get();
        idle();
        assertTrue(ShadowLog.getLogsForTag("FCM").stream().anyMatch(l -> l.msg.equals("New Token: " + token)));
        // The wake lock taken for the delivery is released afterwards.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The service connection used for the delivery has been unbound exactly once.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // A second fetch returns the same, unchanged token, and no service connection is left
        // bound.
        assertEquals(token, FirebaseMessaging.getInstance().getToken().getResult());
        idle();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    static String registration(String key, String value) {
        Bundle result = new Bundle();
        result.putString(key, value);
        try {
            // A null key means no result Bundle at all; an IOException's message is returned, so
            // every case compares one string.
            return (String) new TransportTask(0, null).then(Tasks.forResult(key == null ? null : result));
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    @Test
    public void registrationResultRules() {
        // An "unregistered" entry's value is returned as the result.
        assertEquals("u1", registration("unregistered", "u1"));
        // The RST error is reported as INSTANCE_ID_RESET, while TOO_MANY_REGISTRATIONS passes
        // through unchanged.
        assertEquals("INSTANCE_ID_RESET", registration("error", "RST"));
        assertEquals("TOO_MANY_REGISTRATIONS", registration("error", "TOO_MANY_REGISTRATIONS"));
        // An unknown key and a missing Bundle both map to SERVICE_NOT_AVAILABLE.
        assertEquals("SERVICE_NOT_AVAILABLE", registration("other", "x"));
        assertEquals("SERVICE_NOT_AVAILABLE", registration(null, null));
    }
}
