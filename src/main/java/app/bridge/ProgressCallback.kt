/*
 * Pushes download progress into the update service's notification by updating the shared builder
 * and re-posting it under the service's notificationId, which replaces the notification already
 * shown.
 */
package app.bridge

import android.app.NotificationManager
import android.content.Context

import androidx.core.app.NotificationCompat

import com.telnenia.app.UpdateDownloadService

class ProgressCallback(
    val notification: NotificationCompat.Builder,
    val service: UpdateDownloadService
) : (Int) -> Unit {
    /**
     * The progress value is treated as a percentage of 100. For example, 42 gives a bar at 42/100
     * and the text "42%".
     */
    override fun invoke(progress: Int) {
        // Update the notification with the current progress percentage
        notification.setProgress(100, progress, false)
        notification.setContentText("$progress%")
        val notificationManager = service.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        notificationManager.notify(service.notificationId, notification.build())
    }
}
