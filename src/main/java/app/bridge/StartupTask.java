/*
 * Runnable with two jobs, chosen by which constructor ran: the first sets kind 0 and shows an
 * update prompt on the activity, and the second sets kind 1, sets up the notification delegate and
 * then completes a TaskCompletionSource. The two jobs share fields, so mandatory also carries the
 * enabled flag for kind 1, and data holds either the update URL or the completion source; run
 * casts data according to kind. A mandatory prompt has no Later button and finishes the activity
 * through an UpdateCancelListener when cancelled.
 */
package app.bridge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;

import com.telnenia.app.MainActivity;

import checks.Preconditions;
import notifications.NotificationDelegates;
import services.Services;
import com.google.android.gms.tasks.TaskCompletionSource;
import util.TransportUtils;

// Kind 0 shows the update dialog; kind 1 configures the notification delegate and completes the task.
public final class StartupTask implements Runnable {
    public final int kind;
    public final Context context;
    public final boolean mandatory;
    public final Object data;

    public StartupTask(MainActivity activity, String updateUrl, boolean mandatory) {
        this.kind = 0;
        this.context = activity;
        this.data = updateUrl;
        this.mandatory = mandatory;
    }

    public StartupTask(Context context, boolean enabled, TaskCompletionSource taskCompletionSource) {
        this.kind = 1;
        this.context = context;
        this.mandatory = enabled;
        this.data = taskCompletionSource;
    }

    @Override
    public final void run() {
        boolean mandatory = this.mandatory;
        Object data = this.data;
        Context context = this.context;
        switch (this.kind) {
        case 0: {
            String updateUrl = (String) data;
            Preconditions.checkNotNull(updateUrl);
            MainActivity activity = (MainActivity) context;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Update Available").setMessage("A new version of Brightpath is available. Please update for the best experience.").setPositiveButton("Update Now", (new UpdateClickListener(activity, updateUrl)));
            // Back-button cancel is allowed only for an optional update; a mandatory prompt offers
            // just Update Now.
            builder.setCancelable(!mandatory);
            if (!mandatory) {
                builder.setNegativeButton("Later", null);
            }
            Dialog dialog = builder.create();
            dialog.show();
            // Outside-touch and cancel handling are set on the Dialog object that create()
            // returned, so they come after it; for an optional prompt neither is set.
            if (mandatory) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener((new UpdateCancelListener(activity)));
            }
            return;
        }
        default: {
            TaskCompletionSource taskCompletionSource = (TaskCompletionSource) data;
            boolean enabled = mandatory;
            try {
                // Only the app's own process may change its notification delegate.
                if (Binder.getCallingUid() != context.getApplicationInfo().uid) {
                    Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                } else {
                    // The proxy_notification_initialized flag is written only after the uid check
                    // passes, and before the delegate is touched.
                    SharedPreferences.Editor editor = TransportUtils.preferences(context).edit();
                    editor.putBoolean("proxy_notification_initialized", true);
                    editor.apply();
                    NotificationManager notificationManager = (NotificationManager) Services.systemService(context);
                    if (enabled) {
                        NotificationDelegates.enable(notificationManager);
                    } else if ("com.google.android.gms".equals(notificationManager.getNotificationDelegate())) {
                        NotificationDelegates.disable(notificationManager);
                    }
                }
            } finally {
                // The finally block completes the task with null on every path, including the uid
                // mismatch and a thrown exception, so callers waiting on the task are released
                // even when setup fails.
                taskCompletionSource.setResult(null);
            }
            return;
        }
        }
    }
}
