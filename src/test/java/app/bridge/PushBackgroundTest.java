/*
 * Tests parts of the push library that run away from the page, each built directly with its
 * collaborators. The first test checks three things: a handler's exception still completes its
 * task, finishing a transport task cancels its timeout, and a receiver passes broadcasts on to its
 * handler or to the analytics service. That service's log lines are read back under the "FA" tag.
 * The other tests cover a token sync that waits for connectivity and the proxy-notification setup.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import analytics.*;
import android.app.*;
import android.content.Intent;
import android.net.*;
import android.os.Process;
import com.google.android.gms.tasks.*;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.provider.FirebaseInitProvider;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import receivers.ReceiverHandler;
import support.IntentHandler;
import util.TransportUtils;

// C4: the push library's background pieces: intent handling, timeout, receivers, proxy notifications.
@RunWith(RobolectricTestRunner.class)
public class PushBackgroundTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void handlingCompletesOnAThrowTimeoutsCancelAndReceiversDelegate() {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        IntentHandler failing = intent -> { throw new IllegalStateException(); };
        // The exception reaches the caller, and done is still completed, so anything waiting on
        // its task is released.
        assertThrows(IllegalStateException.class, () -> new BridgeRunnable(failing, new Intent(), done, 4).run());
        assertTrue(done.getTask().isComplete());
        // An hour-long no-op timer, so it only ends within this test if it is cancelled.
        ScheduledFuture<?> timeout = Executors.newSingleThreadScheduledExecutor().schedule(() -> {}, 1, TimeUnit.HOURS);
        new TransportTask(7, timeout).onComplete(Tasks.forResult(null));
        assertTrue(timeout.isCancelled());
        boolean[] handled = {false};
        // Given a ReceiverHandler, the receiver calls it even when the intent is null.
        new DispatchReceiver(1, (ReceiverHandler) () -> handled[0] = true).onReceive(app, null);
        assertTrue(handled[0]);

        AnalyticsConfigFlags flags = new AnalyticsConfigFlags();
        // With the trigger-notifications flag on, the triggers action is logged as notified.
        flags.enabled.add(AnalyticsConfigFlags.TRIGGER_NOTIFICATIONS);
        // Runnable::run makes the scheduler run work inline, so the log lines exist as soon as
        // onReceive returns.
        DispatchReceiver measurement = new DispatchReceiver(new AnalyticsService(new MeasurementLogs(), flags, new TaskScheduler(Runnable::run)));
        measurement.onReceive(app, new Intent("com.google.android.gms.measurement.TRIGGERS_AVAILABLE"));
        measurement.onReceive(app, new Intent("other"));
        // Three lines, in order: the triggers action logs twice, first notified and then nothing
        // to fetch, and the unknown action logs once.
        assertEquals("[App receiver notified triggers are available, No trigger URIs to fetch, App receiver called with unknown action]",
                ShadowLog.getLogsForTag("FA").stream().map(l -> l.msg).toList().toString());
    }

    @Test
    public void connectivityReturnRunsTheTokenSync() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // With no active network, the sync cannot go ahead yet.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        FirebaseMessaging fm = FirebaseMessaging.getInstance();
        // Run while offline, the sync registers a receiver for CONNECTIVITY_ACTION instead of
        // fetching.
        new MessagingSyncTarget(fm).run();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // A change while still offline keeps the receiver registered.
        app.sendBroadcast(change);
        PushTest.idle();
        assertTrue(shadowOf(app).hasReceiverForIntent(change));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(change);
        PushTest.idle();
        // Once connected, the receiver is unregistered and the sync goes ahead.
        assertFalse(shadowOf(app).hasReceiverForIntent(change));
        // Waiting on an empty task on the messaging executor gives the token work queued before it
        // time to finish before the store is read.
        fm.executor.submit(() -> {}).get();
        assertNotNull(app.getSharedPreferences("com.google.android.gms.appid", 0).getString("|T|" + app.getPackageName() + "|*", null));
        // Deleting the app keeps this Firebase instance from carrying over into other tests.
        fm.app.delete();
    }

    @Test
    public void proxyNotificationSetupSavesTheFlagAndAlwaysCompletes() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        TaskCompletionSource<Void> on = new TaskCompletionSource<>(), off = new TaskCompletionSource<>(), foreign = new TaskCompletionSource<>();
        // An enabled run saves the flag and makes the Play services package the notification
        // delegate.
        new StartupTask(app, true, on).run();
        assertTrue(TransportUtils.preferences(app).getBoolean("proxy_notification_initialized", false));
        assertEquals("com.google.android.gms", nm.getNotificationDelegate());
        new StartupTask(app, false, off).run();
        assertNull(nm.getNotificationDelegate());
        // The preferences are cleared so the run under a foreign uid can be seen not to write the
        // flag.
        TransportUtils.preferences(app).edit().clear().commit();
        // A calling uid other than this process's makes the setup leave the flag unsaved.
        ShadowBinder.setCallingUid(Process.myUid() + 1);
        new StartupTask(app, true, foreign).run();
        assertFalse(TransportUtils.preferences(app).contains("proxy_notification_initialized"));
        // Each run completes its source, whichever branch it took.
        assertTrue(on.getTask().isComplete() && off.getTask().isComplete() && foreign.getTask().isComplete());
    }
}
