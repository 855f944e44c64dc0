/*
 * Run from a Handler post; run casts activity to the screen that its kind needs.
 */
package core;

import android.app.Activity;

import com.telnenia.app.SplashActivity;
import com.telnenia.app.WelcomeActivity;

// Kind 2 starts the splash's update check; kind 3 moves the welcome screen on.
public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final Activity activity;

    public ActivityRunnable(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Kind 2 needs a SplashActivity, and any other kind is treated as the welcome screen, so a
        // mismatched activity makes the cast throw.
        switch (kind) {
            case 2:
                ((SplashActivity) activity).checkForAppUpdate();
                return;
            default:
                ((WelcomeActivity) activity).navigateNext();
        }
    }
}
