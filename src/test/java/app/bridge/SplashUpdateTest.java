/*
 * Covers the update check that ends the splash screen. assertWelcomeOpened drains the main looper
 * and then requires three things: WelcomeActivity started, a fade-in enter animation and a
 * finishing splash. The later tests skip the animation and call SplashContinuation.handle with a
 * built AppUpdateInfo, so each outcome is chosen directly.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.telnenia.app.SplashActivity;
import com.telnenia.app.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import update.AppUpdateInfo;
import update.AppUpdateService;
import update.PlayCoreManager;

// A1's update check: no Play Store -> WelcomeActivity (fade); an available update -> flow 999.
@RunWith(RobolectricTestRunner.class)
public class SplashUpdateTest {

    static void assertWelcomeOpened(SplashActivity splash) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The shadow records the enter animation the splash asked for, which must be the fade-in.
        assertEquals(android.R.anim.fade_in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
        assertTrue(splash.isFinishing());
    }

    // The splash animation's end runs the check; the Play Store is absent: onError(-9).
    @Test
    public void withoutPlayStoreTheCheckFailsAndWelcomeOpens() {
        // setupActivity runs the whole lifecycle, so the animation's end and the check happen
        // without further calls.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertWelcomeOpened(splash);
        // The first PlayCore log line records the failed check as onError(-9).
        assertTrue(ShadowLog.getLogsForTag("PlayCore").get(0).msg.endsWith("onError(-9)"));
    }

    @Test
    public void anAvailableUpdateAsksForTheFlowAndACancelChecksAgain() {
        // Built but not started, so the splash's own check never runs and only handle decides.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        // The flow is a broadcast PendingIntent that the splash starts as an intent-sender
        // request.
        PendingIntent flow = PendingIntent.getBroadcast(splash, 0, new Intent("update"), PendingIntent.FLAG_IMMUTABLE);
        new SplashContinuation(new PlayCoreManager(splash, new AppUpdateService(splash)), splash)
                .handle(new AppUpdateInfo(AppUpdateInfo.UPDATE_AVAILABLE, flow));
        // The flow is launched with request code 999, and while it is open nothing else is started
        // and the splash stays.
        assertEquals(999, shadowOf(splash).getLastIntentSenderRequest().requestCode);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        // A cancelled flow comes back through onActivityResult with 999 and ends at the welcome
        // screen.
        splash.onActivityResult(999, Activity.RESULT_CANCELED, null);
        assertWelcomeOpened(splash);
    }

    @Test
    public void noUpdateOpensWelcome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        new SplashContinuation(new PlayCoreManager(splash, new AppUpdateService(splash)), splash)
                .handle(new AppUpdateInfo(1, null));
        assertWelcomeOpened(splash);
    }
}
