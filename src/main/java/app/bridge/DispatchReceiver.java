/*
 * Handles several broadcasts through one receiver class, chosen by kind. Kind 0 passes a "data"
 * extra to the main activity's web view, 1 hands the broadcast to a handler, 2 checks
 * measurement-trigger broadcasts and schedules work when a flag allows it, and 3 waits for a
 * connectivity change to start a messaging sync. In kind 3, registerConnectivityReceiver and the
 * default branch of onReceive work as a pair: the first registers the receiver and the second,
 * once the target is available, enqueues the sync, unregisters and drops the target, so the
 * receiver fires once.
 */
package app.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;
import com.telnenia.app.MainActivity;

import analytics.AnalyticsConfigFlags;
import analytics.AnalyticsService;
import analytics.MeasurementLogs;
import analytics.MessagingSyncTarget;
import analytics.TaskScheduler;

import tasks.TaskRunnable;
import checks.Preconditions;
import receivers.ReceiverHandler;

/**
 * Receiver whose behaviour is chosen by {@code kind}: 0 forwards data to the web view,
 * 1 delegates to a handler, 2 handles measurement triggers, 3 waits for connectivity to sync.
 */
public final class DispatchReceiver extends BroadcastReceiver {

    /**
     * Fixed at construction; the no-argument constructor sets 3, which reaches the default branch.
     */
    public final int kind;
    /**
     * Not final because the connectivity branch sets it to null after its single use.
     */
    public Object target;

    public DispatchReceiver(AnalyticsService analyticsService) {
        this.kind = 2;
        target = analyticsService;
    }

    /**
     * Starts with no target; a MessagingSyncTarget must be assigned before
     * registerConnectivityReceiver is called, because that method reads the context through it.
     */
    public DispatchReceiver() {
        this.kind = 3;
    }

    public DispatchReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Registers for the connectivity-change broadcast on the sync target's messaging context; the
     * default branch of onReceive undoes this registration once it has acted.
     */
    public void registerConnectivityReceiver() {
        if (Log.isLoggable("FirebaseMessaging", Log.DEBUG) || (Build.VERSION.SDK_INT == 23 && Log.isLoggable("FirebaseMessaging", Log.DEBUG))) {
            Log.d("FirebaseMessaging", "Connectivity change received registered");
        }
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        Context context = ((MessagingSyncTarget) target).messaging.context;
        context.registerReceiver(this, intentFilter);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0: {
                // A missing intent or missing "data" extra is ignored without error.
                String string = intent != null ? intent.getStringExtra("data") : null;
                if (string != null) {
                    MainActivity mainActivity = (MainActivity) target;
                    View view = mainActivity.webView;
                    // An unset webView throws through Preconditions rather than dropping the
                    // payload silently.
                    if (view == null) {
                        Preconditions.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                    // The payload goes into a task built with the activity and code 5, which is
                    // posted to the web view's message queue.
                    view.post(new JsDispatchTask(mainActivity, string, 5));
                    return;
                }
                return;
            }
            case 1: {
                ((ReceiverHandler) target).handleBroadcast();
                return;
            }
            case 2: {
                AnalyticsService analyticsService = (AnalyticsService) target;
                // A null intent, a null action and an unknown action are each logged as errors to
                // the measurement logs and cause no other work; checkInitialized runs before every
                // logger or scheduler use.
                if (intent == null) {
                    MeasurementLogs measurementLogs = analyticsService.logs;
                    AnalyticsService.checkInitialized(measurementLogs);
                    measurementLogs.errorLogger.log("App receiver called with null intent");
                    return;
                }
                String action = intent.getAction();
                if (action == null) {
                    MeasurementLogs measurementLogs2 = analyticsService.logs;
                    AnalyticsService.checkInitialized(measurementLogs2);
                    measurementLogs2.errorLogger.log("App receiver called with null action");
                    return;
                }
                if (action.equals("com.google.android.gms.measurement.TRIGGERS_AVAILABLE")) {
                    // The flag config is loaded before the flag is read; when the trigger flag is
                    // off, the broadcast is dropped without a log line.
                    AnalyticsConfigFlags.load();
                    if (analyticsService.config.isFlagEnabled(null, AnalyticsConfigFlags.TRIGGER_NOTIFICATIONS)) {
                        MeasurementLogs measurementLogs3 = analyticsService.logs;
                        AnalyticsService.checkInitialized(measurementLogs3);
                        measurementLogs3.infoLogger.log("App receiver notified triggers are available");
                        TaskScheduler taskScheduler = analyticsService.scheduler;
                        AnalyticsService.checkInitialized(taskScheduler);
                        // The task gets the service it runs against before it is submitted to the
                        // scheduler.
                        TaskRunnable taskRunnable = new TaskRunnable(20);
                        taskRunnable.service = analyticsService;
                        taskScheduler.submit(taskRunnable);
                        return;
                    }
                    return;
                }
                MeasurementLogs measurementLogs4 = analyticsService.logs;
                AnalyticsService.checkInitialized(measurementLogs4);
                measurementLogs4.errorLogger.log("App receiver called with unknown action");
                return;
            }
            default: {
                MessagingSyncTarget messagingSyncTarget = (MessagingSyncTarget) target;
                // With no target, or a target that is not available yet, the receiver does nothing
                // and stays registered, so a later connectivity change tries again.
                if (messagingSyncTarget == null || !messagingSyncTarget.isAvailable()) {
                    return;
                }
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG) || (Build.VERSION.SDK_INT == 23 && Log.isLoggable("FirebaseMessaging", Log.DEBUG))) {
                    Log.d("FirebaseMessaging", "Connectivity changed. Starting background sync.");
                }
                // A delay of 0 seconds enqueues the sync at once; the receiver then unregisters
                // itself and clears target, so a broadcast already in flight ends at the null
                // check above.
                messagingSyncTarget.messaging.enqueueTaskWithDelaySeconds(messagingSyncTarget, 0L);
                messagingSyncTarget.messaging.context.unregisterReceiver(this);
                target = null;
                return;
            }
        }
    }
}
