/*
 * Shows a welcome screen and, after 4000 ms, runs ActivityRunnable with code 3 on the main thread.
 * A tap on the root view passes the handler and that same runnable to a listener. navigateNext
 * opens MainActivity or OnboardingActivity depending on the flag OnboardingActivity writes, then
 * closes this screen.
 */
package com.telnenia.app;

import core.ActivityRunnable;

import app.bridge.RetryClickListener;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public final class WelcomeActivity extends AppCompatActivity {
    /**
     * The handler is bound to the main looper, so the delayed runnable runs on the UI thread. Each
     * activity has its own handler, so clearing it in onDestroy affects only this screen's
     * callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The default of false sends a first launch, where the flag has never been written, to
     * onboarding. The fade replaces the default transition, and finish() removes this screen from
     * the back stack.
     */
    public final void navigateNext() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("app_prefs", MODE_PRIVATE);
        boolean isOnboardingComplete = sharedPreferences.getBoolean("onboarding_complete", false);
        Intent intent = new Intent(this, isOnboardingComplete ? MainActivity.class : OnboardingActivity.class);
        this.startActivity(intent);
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        this.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_welcome);

        View root = this.findViewById(R.id.welcome_root);
        
        // The same instance is posted to the handler and given to the click listener along with
        // the handler.
        final ActivityRunnable navigationRunnable = new ActivityRunnable(3, this);
        
        handler.postDelayed(navigationRunnable, 4000L);

        root.setOnClickListener(new RetryClickListener(handler, navigationRunnable, this));
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // A screen left before the 4 s are up does not open the next one.
        handler.removeCallbacksAndMessages(null);
    }
}
