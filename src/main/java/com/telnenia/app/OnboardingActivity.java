/*
 * Runs a four-page intro carousel and records when the user finishes it. onCreate applies the
 * theme, asks for the notification permission on Android 13 and later, and builds a list of items.
 * That list is shared by the pager adapter, the page-change callback and the next-button listener,
 * and the skip button gets its own listener. completeOnboarding writes the "onboarding_complete"
 * flag that WelcomeActivity reads, then replaces this screen with MainActivity.
 */
package com.telnenia.app;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import app.bridge.OnboardingItem;
import app.bridge.DispatchClickListener;
import app.bridge.OnboardingNextListener;
import app.bridge.OnboardingAdapter;
import app.bridge.OnboardingPageChangeListener;

import collections.CollectionUtils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public final class OnboardingActivity extends AppCompatActivity {

    /**
     * Public and assigned only in onCreate after setContentView, so they are null before then.
     */
    public ViewPager2 viewPager;
    public MaterialButton nextButton;
    public TextView skipButton;

    /**
     * apply() queues the preference write without blocking; finish() takes this screen off the
     * back stack, so Back from MainActivity does not return here.
     */
    public final void completeOnboarding() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("app_prefs", MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("onboarding_complete", true).apply();
        this.startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the inflated layout uses
        // it.
        this.setTheme(R.style.Theme_TelneNia);
        super.onCreate(savedInstanceState);
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // skip the request. The layout below is built the same way whatever the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 102);
        }
        this.setContentView(R.layout.activity_onboarding);

        this.viewPager = this.findViewById(R.id.viewPager);
        this.nextButton = this.findViewById(R.id.btnNext);
        this.skipButton = this.findViewById(R.id.btnSkip);

        // Each item holds a title, body text and a hex colour string. The same list instance goes
        // to the adapter and both listeners, so adding or reordering pages here changes all of
        // them together.
        List<OnboardingItem> items = CollectionUtils.listOf(new OnboardingItem[]{
        new OnboardingItem("Study Hub", "Advanced coaching and learning platform for students. Achieving excellence together.", "#1E40AF"),
                new OnboardingItem("Expert Guidance", "Learn from the best educators in the field. Personalized attention for every student.", "#020617"),
                new OnboardingItem("Interactive Learning", "Modern teaching methodologies with a focus on conceptual clarity and practical application.", "#064E3B"),
                new OnboardingItem("Success Track", "Track your progress, take tests, and reach your academic goals with Study Hub.", "#581C87")});

        OnboardingAdapter adapter = new OnboardingAdapter(items);
        ViewPager2 viewPager2 = this.viewPager;
        viewPager2.setAdapter(adapter);

        viewPager2 = this.viewPager;
        viewPager2.registerOnPageChangeCallback(new OnboardingPageChangeListener(this, items));

        View view = this.nextButton;
        view.setOnClickListener(new OnboardingNextListener(this, items));

        view = this.skipButton;
        // The listener is built with the code 1 and this activity.
        view.setOnClickListener(new DispatchClickListener(1, this));
    }
}
