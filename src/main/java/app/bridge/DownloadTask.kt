package app.bridge

import android.app.NotificationManager
import android.app.Service
import android.content.Context

import androidx.core.app.NotificationCompat

import com.telnenia.app.UpdateDownloadService

/**
 * Runs as a plain function, so whatever schedules it can run it without knowing the service.
 */
class DownloadTask(
    val service: UpdateDownloadService,
    val url: String,
    val notification: NotificationCompat.Builder
) : () -> Unit {
    /**
     * On success the foreground notification is dropped before installing; the service stops on
     * both success and failure.
     */
    override fun invoke() {
        try {
            // Perform the actual download and pass a callback to update the notification's progress
            service.downloadFile(url, ProgressCallback(notification, service))
            // After the download is successful, remove the notification from the foreground
            service.stopForeground(true)
            // Trigger the installation of the newly downloaded update
            service.installUpdate()
            // Stop the service completely as the download is complete
            service.stopSelf()
        } catch (exception: Exception) {
            // If the download fails, update the notification to show an error message
            notification.setContentTitle("Download Failed")
            // A null exception message leaves the text empty.
            notification.setContentText(exception.message)
            // Not ongoing, so the user can swipe the error away.
            notification.setOngoing(false)
            // Zero max and progress removes the bar.
            notification.setProgress(0, 0, false)
            // Post the updated notification
            val notificationManager = service.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
            // Reusing the service's id replaces the progress notification.
            notificationManager.notify(service.notificationId, notification.build())
            // Detached, so stopping the service does not take the error away with it.
            service.stopForeground(Service.STOP_FOREGROUND_DETACH)
            // Also stop the service in case of failure
            service.stopSelf()
        }
    }
}
