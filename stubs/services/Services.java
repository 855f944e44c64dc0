// Stand-in for Firebase Cloud Messaging: its system-service lookup, the NotificationManager.
package services;

import android.app.NotificationManager;
import android.content.Context;

public final class Services {
    public static Object systemService(Context context) {
        return context.getSystemService(NotificationManager.class);
    }
}
