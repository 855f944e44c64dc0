/*
 * Moves the onboarding pager forward one slide per click, and finishes onboarding when the pager
 * is already on the last slide.
 */
package app.bridge;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.telnenia.app.OnboardingActivity;

import java.util.List;

import checks.Preconditions;

public final class OnboardingNextListener implements View.OnClickListener {
    public final OnboardingActivity activity;
    public final List<OnboardingItem> slides;

    public OnboardingNextListener(OnboardingActivity onboardingActivity, List<OnboardingItem> list) {
        this.activity = onboardingActivity;
        this.slides = list;
    }

    @Override
    public final void onClick(View view) {
        OnboardingActivity onboardingActivity = this.activity;
        ViewPager2 viewPager2 = onboardingActivity.viewPager;
        if (viewPager2 != null) {
            int currentItem = viewPager2.getCurrentItem();
            // With 3 slides, clicks on items 0 and 1 advance and a click on item 2 completes; an
            // empty list gives -1 here, so any click completes.
            if (currentItem < this.slides.size() - 1) {
                int currentItem2 = viewPager2.getCurrentItem();
                viewPager2.setCurrentItem(currentItem2 + 1);
                return;
            } else {
                onboardingActivity.completeOnboarding();
                return;
            }
        }
        // Reached only when the activity's pager is unset.
        Preconditions.throwUninitializedPropertyAccessException("viewPager");
        throw null;
    }
}
