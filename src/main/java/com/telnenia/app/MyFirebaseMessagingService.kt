/*
 * Turns each incoming push message into a system notification and, when the message has a data
 * payload, also passes that payload on inside the app. onMessageReceived collects the title, body
 * and image address from the notification part first, then fills any empty fields from data keys,
 * and hands the result to showNotification. showNotification builds the notification, may download
 * a picture, and posts it under an id taken from the clock. onCreate makes sure the alerts channel
 * exists on Android O and later before anything is posted.
 */
package com.telnenia.app

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Log
import androidx.core.app.NotificationCompat
import app.bridge.NotificationHelper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // Debug log
        Log.d("FCM", "Message Received from: ${remoteMessage.from}")


        // Vars
        var title = ""
        var body = ""
        // Stays null unless the notification part or a data key supplies an image address;
        // showNotification skips the download when it is null or empty.
        var imageUrl: String? = null

        // Handle incoming Notification payload
        remoteMessage.notification?.let {
            title = it.title ?: ""
            body = it.body ?: ""
            
            // Only the notification part sets the image here, so a data-payload image below is
            // used only when this one is absent.
            it.imageUrl?.toString()?.let { url -> 
                imageUrl = url
            }
            Log.d("FCM", "Notification Payload: Title=$title, Body=$body")
        }

        // handle Data payload
        if (remoteMessage.data.isNotEmpty()) {
            val dataMap = remoteMessage.data
            // The whole data map becomes one JSON string, so receivers get every key, not only the
            // ones read below.
            val json = JSONObject(dataMap as Map<*, *>)
            Log.d("FCM", "Data Payload: $json")

            // Pass data to the app via broadcast
            val intent = Intent("com.telnenia.app.FCM_MESSAGE")
            // Setting the package limits delivery to receivers inside this app.
            intent.setPackage(packageName)
            intent.putExtra("data", json.toString())
            sendBroadcast(intent)

            // Also check data payload for fallback values if Notification object was missing
            if (title.isEmpty()) title = dataMap["title"] ?: ""
            // Notification-part values take priority; data keys only fill fields that are still
            // empty, and "message" is checked before "body".
            if (body.isEmpty()) body = dataMap["message"] ?: dataMap["body"] ?: ""
            if (imageUrl == null) {
                 imageUrl = dataMap["image"] ?: dataMap["picture"]
            }
        }

        // Show Notification if we have meaningful content (Title or Body)
        if (body.isNotEmpty()) {
            showNotification(title.ifEmpty { "Supreme Board" }, body, imageUrl)
        } else if (title.isNotEmpty()) {
             showNotification(title, "New Alert", imageUrl)
        }
    }

    override fun onNewToken(token: String) {
        Log.d("FCM", "New Token: $token")
    }

    fun showNotification(title: String, message: String, imageUrl: String?) {
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }

        // The request code is the current time cut down to an Int, so each notification gets its
        // own PendingIntent; FLAG_ONE_SHOT lets it fire only once.
        val pendingIntent = PendingIntent.getActivity(
            this,
            System.currentTimeMillis().toInt(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
        )

        val channelId = "supreme_board_alerts_v1"
        
        val notificationBuilder = NotificationCompat.Builder(this, channelId).apply {
            setSmallIcon(R.drawable.ic_launcher_foreground)
            setContentTitle(title)
            setContentText(message)
            setAutoCancel(true)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setDefaults(NotificationCompat.DEFAULT_ALL)
            setCategory(NotificationCompat.CATEGORY_MESSAGE)
            setContentIntent(pendingIntent)
            // The expanded view shows the full message; the picture style below replaces it if an
            // image loads.
            setStyle(NotificationCompat.BigTextStyle().bigText(message))
        }

        // Handle Image
        if (!imageUrl.isNullOrEmpty()) {
            try {
                val url = java.net.URL(imageUrl)
                val connection = url.openConnection() as java.net.HttpURLConnection
                connection.doInput = true
                connection.connect()
                val input = connection.inputStream
                // Closing the stream after decoding releases the connection, on a failed decode too.
                val myBitmap: android.graphics.Bitmap? = input.use { BitmapFactory.decodeStream(it) }
                
                // A null bitmap leaves the text notification as it is; any URL or network error is
                // caught and logged, so the notification is still posted without the picture.
                if (myBitmap != null) {
                    notificationBuilder.setLargeIcon(myBitmap)
                    notificationBuilder.setStyle(NotificationCompat.BigPictureStyle()
                        .bigPicture(myBitmap)
                        .bigLargeIcon(null as android.graphics.Bitmap?)
                    )
                }
            } catch (e: Exception) {
                Log.e("FCM", "Image download failed: ${e.message}")
            }
        }

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The id is the clock in milliseconds modulo 10000, so 1700000012345 gives 2345. Ids stay
        // in 0 to 9999, and a later post that gets the same id replaces the earlier notification.
        val notificationId = (System.currentTimeMillis() % 10000).toInt()
        notificationManager.notify(notificationId, notificationBuilder.build())
        
        Log.d("FCM", "Notification Displayed: $title")
    }

    override fun onCreate() {
        super.onCreate()
        // Ensure channel exists
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // The channel is built only when the lookup finds none: prepare, create and configure
            // through NotificationHelper, then register it.
            if (NotificationHelper.getAlertsChannel(notificationManager) == null) {
                 NotificationHelper.prepareChannel()
                 val channel = NotificationHelper.createAlertsChannel()
                 NotificationHelper.setAlertsDescription(channel)
                 NotificationHelper.enableLights(channel)
                 NotificationHelper.enableVibration(channel)
                 notificationManager.createNotificationChannel(channel)
            }
        }
    }
}
