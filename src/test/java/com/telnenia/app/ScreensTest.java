/*
 * Runs the launch screens under Robolectric and checks which activity each one starts next. The
 * welcome screen times out or can be tapped, and onboarding pages through its slides and records
 * completion in app_prefs. MainActivity chooses between the offline screen and the portal, and the
 * offline screen and back handling decide when an activity finishes. The onboarding_complete
 * preference decides whether welcome goes to onboarding or to main, and StartApp.setOnline sets
 * the connectivity that MainActivity and NoInternetActivity see. Time moves by advancing the main
 * looper's clock, not by real waiting.
 */
package com.telnenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;


import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// A2-A6: welcome, onboarding, main start, offline screen and exit, as the app runs them.
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    final Context context = RuntimeEnvironment.getApplication();

    static void idle(long seconds) {
        // Advances the paused main looper's clock, so delayed posts become due at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started; each call consumes one queued start.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void welcomeMovesOnAfterFourSecondsOrOnceOnATap() {
        WelcomeActivity first = Robolectric.setupActivity(WelcomeActivity.class);
        // Three seconds is short of the delay, so nothing starts yet; one more second reaches four
        // and onboarding opens.
        idle(3);
        assertNull(next(first));
        idle(1);
        assertEquals(OnboardingActivity.class.getName(), next(first));

        // commit writes synchronously, so the next welcome screen reads onboarding as complete and
        // goes to main.
        context.getSharedPreferences("app_prefs", 0).edit().putBoolean("onboarding_complete", true).commit();
        WelcomeActivity tapped = Robolectric.setupActivity(WelcomeActivity.class);
        tapped.findViewById(R.id.welcome_root).performClick();
        assertEquals(MainActivity.class.getName(), next(tapped));
        // Idling past the delay shows that the tap also dropped the timed move, so main opens only
        // once.
        idle(5);
        assertNull(next(tapped));
    }

    @Test
    public void onboardingShowsFourSlidesThenGetStartedSavesAndOpensMain() {
        OnboardingActivity activity = Robolectric.setupActivity(OnboardingActivity.class);
        // Onboarding asks for the notification permission during setup.
        assertEquals("android.permission.POST_NOTIFICATIONS",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(4, activity.viewPager.getAdapter().getItemCount());
        // Three Next clicks move from slide 0 to slide 3; each idle runs what the click posted
        // before the label is read again.
        for (int i = 0; i < 3; i++) {
            assertEquals("Next", activity.nextButton.getText().toString());
            activity.nextButton.performClick();
            idle(1);
        }
        assertEquals(3, activity.viewPager.getCurrentItem());
        assertEquals("Get Started", activity.nextButton.getText().toString());
        // On the last slide Skip is hidden and the button reads Get Started.
        assertEquals(View.INVISIBLE, activity.skipButton.getVisibility());
        activity.nextButton.performClick();
        assertTrue(context.getSharedPreferences("app_prefs", 0).getBoolean("onboarding_complete", false));
        assertEquals(MainActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());

        // Skip on the first slide also goes straight to main.
        OnboardingActivity skipped = Robolectric.setupActivity(OnboardingActivity.class);
        skipped.skipButton.performClick();
        assertEquals(MainActivity.class.getName(), next(skipped));
    }

    @Test
    public void mainStartsOfflineOnTheOfflineScreenAndOnlineOnThePortal() {
        StartApp.setOnline(context, false);
        ActivityController<MainActivity> offline = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(NoInternetActivity.class.getName(), next(offline.get()));
        offline.destroy();

        StartApp.setOnline(context, true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("https://coursehub.example/app/", shadowOf(main.webView).getLastLoadedUrl());
        assertTrue(shadowOf(main.webView).getJavascriptInterface("Android") != null);
        // The WebView marker is removed from the user agent string.
        assertFalse(main.webView.getSettings().getUserAgentString().contains("; wv"));
        // A device_id cookie exists for the portal URL after setup.
        assertTrue(CookieManager.getInstance().getCookie("https://coursehub.example/app/").contains("device_id="));
        assertTrue(shadowOf(main).getLastRequestedPermission().requestedPermissions.length > 0);
    }

    @Test
    public void offlineScreenRetriesAndHoldsBack() {
        StartApp.setOnline(context, false);
        NoInternetActivity activity = Robolectric.setupActivity(NoInternetActivity.class);
        // Retry while offline only shows a toast, and back does not finish the screen.
        activity.findViewById(R.id.btnRetry).performClick();
        assertEquals("Still no internet connection", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        StartApp.setOnline(context, true);
        // Retry once online opens main and finishes the offline screen.
        activity.findViewById(R.id.btnRetry).performClick();
        assertEquals(MainActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackInTheWebViewElseAsksBeforeExit() {
        StartApp.setOnline(context, true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With history, back goes back in the WebView; without history it shows the exit dialog.
        shadowOf(main.webView).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(main.webView).getGoBackInvocations());

        shadowOf(main.webView).setCanGoBack(false);
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Exit Course Hub", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // The negative button closes the dialog without finishing the activity.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // idle(0) runs what the positive click posted, after which the activity is finishing.
        idle(0);
        assertTrue(main.isFinishing());
    }
}
