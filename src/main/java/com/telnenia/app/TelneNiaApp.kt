/*
 * Registers the alerts notification channel on every process start on Android O and later, so it
 * exists before anything posts to it. NotificationHelper prepares the channel, creates it, sets
 * its description, and enables lights and vibration before it is registered.
 */
package com.telnenia.app

import android.app.Application
import android.app.NotificationManager
import android.os.Build
import app.bridge.NotificationHelper

class TelneNiaApp : Application() {

    override fun onCreate() {
        super.onCreate()
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            
            NotificationHelper.prepareChannel()
            val channel = NotificationHelper.createAlertsChannel()
            NotificationHelper.setAlertsDescription(channel)
            NotificationHelper.enableLights(channel)
            NotificationHelper.enableVibration(channel)
            
            notificationManager.createNotificationChannel(channel)
        }
    }
}
