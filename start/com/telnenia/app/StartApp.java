/*
 * Walks the app screen by screen from its launcher intent, up to eight activities, printing what
 * each shows to standard output. start() first creates the Firebase provider, writes the optional
 * onboarding flag, sets the network state with setOnline and starts the portal, so all are in
 * place before the first activity's setup() runs. For each activity it advances the main looper
 * one simulated second at a time until an explicit intent has been started. It then prints the
 * screen and any dialog still showing, and moves to that intent. print and collect build each
 * screen's text by a depth-first walk of the window's view tree.
 */
package com.telnenia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.nio.file.Paths;
import java.time.Duration;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import portal.PortalServer;

/**
 * Starts the app as a launcher would, on Robolectric: the manifest's launcher activity, the clock
 * running, each activity it starts followed, each screen printed with its visible texts.
 * -Donline=false starts offline, -Dreturning=true as a user who has finished onboarding. The portal
 * stand-in (stubs/portal) answers the version check; a dialog shown is printed too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the provider's onCreate, which initialises the default Firebase app that
        // FirebaseMessaging.getInstance needs.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        if (Boolean.getBoolean("returning")) {
            // commit() writes synchronously, so the flag is stored before any activity is built.
            app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_complete", true).commit();
        }
        // An absent property reads as "true"; any other value except true (ignoring case) starts
        // offline.
        setOnline(app, Boolean.parseBoolean(System.getProperty("online", "true")));
        // The portal stand-in answers the version check (settings as PortalServer's main takes them)
        PortalServer portal = PortalServer.start(Paths.get(System.getProperty("portal.data", "stubs/portal/version_check.json")),
                Paths.get(System.getProperty("portal.apk", "target/update.apk")));
        // Null when the manifest has no launcher activity; the loop then shows nothing.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 0; screen < 8 && intent != null; screen++) {
            // setup() drives the activity through create, start and resume and makes it visible; a
            // class that is not an Activity throws ClassCastException.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            Intent next = null;
            // At most ten rounds: about two real seconds and ten simulated seconds per screen.
            for (int second = 0; second < 10 && next == null; second++) {
                // Gives threads other than the main looper real time to post their work before the
                // clock moves.
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // Permission prompts are started too: only the app's own screens are followed
                for (Intent i; next == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    if (i.getComponent() != null) next = i;
                }
            }
            print(activity);
            // The latest dialog may belong to an earlier screen; isShowing and the dismiss below
            // keep it from printing twice.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                StringBuilder texts = new StringBuilder();
                collect(dialog.getWindow().getDecorView(), texts);
                System.out.println("== dialog" + texts);
                dialog.dismiss();
            }
            if (activity instanceof OnboardingActivity) {
                // Three clicks, for slides two to four; each click gets a simulated second before
                // its print.
                for (int slide = 1; slide < 4; slide++) {
                    ((OnboardingActivity) activity).nextButton.performClick();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    print(activity);
                }
            }
            // Null, when no explicit intent was started within the ten rounds, ends the walk.
            intent = next;
        }
        portal.stop();
    }

    /** Online: the active network has validated internet; offline: it has no capabilities. */
    public static void setOnline(Context context, boolean online) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // Starts with no capabilities, which is the offline case.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        // Prints "== ActivityName", then each text on its own line, indented three spaces.
        System.out.println("== " + activity.getClass().getSimpleName() + texts);
    }

    static void collect(View view, StringBuilder texts) {
        // Checked before visibility, so a hidden WebView still reports its last URL and script.
        if (view instanceof WebView) {
            texts.append("\n   [web page] ").append(shadowOf((WebView) view).getLastLoadedUrl())
                    .append("\n   [last page callback] ").append(shadowOf((WebView) view).getLastEvaluatedJavascript());
        }
        // isShown needs the view and every ancestor visible; a view clipped off-screen also fails,
        // and returning here skips its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
