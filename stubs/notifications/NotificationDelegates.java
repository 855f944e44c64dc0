// Stand-in for Firebase Cloud Messaging: proxy notifications; lets Google Play services post the
// app's notifications (its delegate), or takes that back.
package notifications;

import android.app.NotificationManager;

public final class NotificationDelegates {
    public static void enable(NotificationManager manager) {
        manager.setNotificationDelegate("com.google.android.gms");
    }

    public static void disable(NotificationManager manager) {
        manager.setNotificationDelegate(null);
    }
}
