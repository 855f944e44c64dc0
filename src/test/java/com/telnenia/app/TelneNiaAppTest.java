/*
 * Checks that application start has created the alerts notification channel with high importance,
 * vibration and lights; the test only reads it, so the channel must already exist when Robolectric
 * has created the app.
 */
package com.telnenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// A1: process start (TelneNiaApp.onCreate) makes the alerts channel that push notifications post to.
@RunWith(RobolectricTestRunner.class)
public class TelneNiaAppTest {
    @Test
    public void startCreatesAlertsChannel() {
        // getNotificationChannel returns null for an unknown id, which would fail with a
        // NullPointerException on the next line.
        NotificationChannel channel = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .getNotificationChannel("supreme_board_alerts_v1");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldVibrate() && channel.shouldShowLights());
    }
}
