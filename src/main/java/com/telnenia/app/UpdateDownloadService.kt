/*
 * Downloads an app update APK in a foreground service and offers it for installation.
 * onStartCommand reads the URL, creates the update channel, shows a progress notification, goes
 * foreground, then runs DownloadTask on a new thread with this service and the builder.
 * downloadFile streams the URL into update.apk in app-private storage and reports percent
 * progress. installUpdate checks that file's package name and signing certificates against this
 * app before posting a tap-to-install notification and starting the installer. Both notifications
 * use channelId and notificationId, so the install notification takes the progress notification's
 * place.
 */
package com.telnenia.app

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import app.bridge.DownloadTask
import app.bridge.NotificationHelper
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream

class UpdateDownloadService : Service() {

    /**
     * Used by both the progress notification and the install notification; on O and later the
     * channel is created again under this id on each start.
     */
    val channelId = "update_channel"
    val notificationId = 1001

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With no intent or no "update_url" extra the service stops at once, and START_NOT_STICKY
        // means the system does not restart it.
        val downloadUrl = intent?.getStringExtra("update_url") ?: run {
            stopSelf()
            return START_NOT_STICKY
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationHelper.prepareChannel()
            val channel = NotificationHelper.createUpdatesChannel(channelId)
            NotificationHelper.setUpdatesDescription(channel)
            val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannel(channel)
        }

        val builder = NotificationCompat.Builder(this, channelId).apply {
            setSmallIcon(R.drawable.ic_launcher_foreground)
            setContentTitle("Supreme Board Update")
            setContentText("Downloading: 0%")
            setPriority(NotificationCompat.PRIORITY_HIGH)
            // Progress updates post this builder again, and only the first post makes a sound or
            // vibrates.
            setOnlyAlertOnce(true)
            setOngoing(true)
            setProgress(100, 0, false)
        }

        // Going foreground with the progress notification keeps the service running through a long
        // download.
        startForeground(notificationId, builder.build())

        // Network and file work run on this thread, and so does the progress callback. DownloadTask
        // leaves the foreground before installing, so the "tap to install" notification stays.
        Thread {
            DownloadTask(this, downloadUrl, builder)()
        }.start()

        return START_NOT_STICKY
    }

    /**
     * execute() is synchronous, so this blocks the calling thread and has to run off the main
     * thread.
     */
    fun downloadFile(url: String, callback: (Int) -> Unit) {
        val client = OkHttpClient()
        val request = Request.Builder().url(url).build()

        val response = client.newCall(request).execute()

        // The response (and its stream) and the file are closed on every path, a failed one too.
        response.use {
            if (!response.isSuccessful) throw Exception("Failed to download file: ${response.code}")

            val body = response.body ?: throw Exception("Empty response body")
            // contentLength is -1 when the server sends no length, and in that case no progress is
            // reported.
            val totalBytes = body.contentLength()
            val inputStream = body.byteStream()
            val outputFile = File(filesDir, "update.apk")

            // Removes a file left from an earlier run so the new download starts from an empty
            // file.
            if (outputFile.exists()) outputFile.delete()

            val outputStream = FileOutputStream(outputFile)
            outputStream.use {
                val buffer = ByteArray(8 * 1024)
                var downloaded: Long = 0
                var bytesRead: Int

                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                    downloaded += bytesRead
                    if (totalBytes > 0) {
                        // Percent of bytes received, for example 4096 of 8192 gives 50.
                        // Multiplying in Long before dividing stops integer division from rounding
                        // each step down to 0. The callback runs after every buffer read, so the
                        // same value can repeat.
                        val progress = ((downloaded * 100) / totalBytes).toInt()
                        callback(progress)
                    }
                }

                outputStream.flush()
            }
        }
    }

    fun installUpdate() {
        val file = File(filesDir, "update.apk")
        if (!file.exists()) {
            android.util.Log.e("UpdateService", "APK file not found at ${file.absolutePath}")
            return
        }

        // A file that fails the check is deleted, so a later call finds nothing to install.
        if (!isSignedWithAppCertificate(file)) {
            android.util.Log.e("UpdateService", "APK package or signing certificate does not match this app")
            file.delete()
            return
        }

        val intent = Intent(Intent.ACTION_VIEW)
        val uri = FileProvider.getUriForFile(
            this,
            "$packageName.fileprovider",
            file
        )

        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // The installer can read the FileProvider URI only through this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // NEW_TASK is needed to start an activity from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Add PendingIntent for notification
        val pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent instead
        // of adding a new one.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, pendingIntentFlags)

        // Notification the user can tap to install
        val installBuilder = NotificationCompat.Builder(this, channelId).apply {
            setSmallIcon(R.drawable.ic_launcher_foreground)
            setContentTitle("Update Downloaded")
            setContentText("Tap to install the update")
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setContentIntent(pendingIntent)
            setAutoCancel(true)
        }

        val notification = installBuilder.build()
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        nm.notify(notificationId, notification) // Reuse same ID to update progress to completion

        // If starting the installer throws, the notification already posted remains the way to
        // install.
        try {
             // Try to start the installer directly
            startActivity(intent)
        } catch (e: Exception) {
            android.util.Log.e("UpdateService", "Installation failed", e)
            // Fallback is the notification the user can tap
        }
    }

    /**
     * Returns true only when the archive declares this app's package name and its certificates
     * match the installed app's; any error while reading either one counts as a mismatch.
     */
    private fun isSignedWithAppCertificate(file: File): Boolean {
        val pm = packageManager
        return try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                val archive = pm.getPackageArchiveInfo(file.absolutePath, PackageManager.GET_SIGNING_CERTIFICATES) ?: return false
                if (archive.packageName != packageName) return false
                val info = archive.signingInfo ?: return false
                // With several signers, every one must be a certificate of the installed app, and
                // an empty list fails. With one signer, a single match from its certificate
                // rotation history is enough.
                if (info.hasMultipleSigners()) {
                    val signers = info.apkContentsSigners ?: return false
                    signers.isNotEmpty() && signers.all { pm.hasSigningCertificate(packageName, it.toByteArray(), PackageManager.CERT_INPUT_RAW_X509) }
                } else {
                    val history = info.signingCertificateHistory ?: return false
                    history.any { pm.hasSigningCertificate(packageName, it.toByteArray(), PackageManager.CERT_INPUT_RAW_X509) }
                }
            } else {
                @Suppress("DEPRECATION")
                val archive = pm.getPackageArchiveInfo(file.absolutePath, PackageManager.GET_SIGNATURES) ?: return false
                if (archive.packageName != packageName) return false
                @Suppress("DEPRECATION")
                val installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                @Suppress("DEPRECATION")
                val archiveSigs = archive.signatures?.toSet()
                @Suppress("DEPRECATION")
                val installedSigs = installed.signatures?.toSet()
                // Before P, the archive's set of signatures must equal the installed set exactly,
                // and an archive with no signatures fails.
                !archiveSigs.isNullOrEmpty() && archiveSigs == installedSigs
            }
        } catch (e: Exception) {
            android.util.Log.e("UpdateService", "Could not read APK signature", e)
            false
        }
    }

    /**
     * Binding is not supported; the service only works when started.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
