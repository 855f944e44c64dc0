package app.bridge;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

// Notification channels (API 26+; every caller checks the version) and the foreground service start.
public final class NotificationHelper {
    // MyFirebaseMessagingService posts to this id.
    public static final String ALERTS_CHANNEL_ID = "supreme_board_alerts_v1";

    private NotificationHelper() {
    }

    public static NotificationChannel getAlertsChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel(ALERTS_CHANNEL_ID);
    }

    // Nothing to prepare: the channel objects are built by the calls that follow.
    public static void prepareChannel() {
    }

    public static NotificationChannel createAlertsChannel() {
        return new NotificationChannel(ALERTS_CHANNEL_ID, "Supreme Board Alerts", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void setAlertsDescription(NotificationChannel channel) {
        channel.setDescription("Course alerts and announcements");
    }

    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static void enableVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    // Download progress: low importance, so the updates do not sound.
    public static NotificationChannel createUpdatesChannel(String id) {
        return new NotificationChannel(id, "App Updates", NotificationManager.IMPORTANCE_LOW);
    }

    public static void setUpdatesDescription(NotificationChannel channel) {
        channel.setDescription("Download progress of app updates");
    }

    public static void startForegroundCompat(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, intent);
    }
}
