/*
 * Keeps the onboarding buttons in step with the pager. It reads the slide count and the activity's
 * next and skip buttons on each page change, and throws if a button is unset.
 */
package app.bridge;

import android.view.View;
import android.widget.TextView;

import com.telnenia.app.OnboardingActivity;

import java.util.List;

import androidx.viewpager2.widget.ViewPager2;
import checks.Preconditions;

public final class OnboardingPageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final List<OnboardingItem> slides;
    public final OnboardingActivity activity;

    public OnboardingPageChangeListener(OnboardingActivity onboardingActivity, List<OnboardingItem> list) {
        this.slides = list;
        this.activity = onboardingActivity;
    }

    @Override
    public final void onPageSelected(int position) {
        OnboardingActivity onboardingActivity = this.activity;
        // On the last slide the next button becomes "Get Started" and skip is hidden.
        if (position == this.slides.size() - 1) {
            TextView textView = onboardingActivity.nextButton;
            if (textView != null) {
                textView.setText("Get Started");
                View view = onboardingActivity.skipButton;
                if (view != null) {
                    // INVISIBLE hides skip but keeps its layout space, so the buttons do not shift
                    // on the last slide.
                    view.setVisibility(View.INVISIBLE);
                    return;
                } else {
                    // The name passed in the exception differs from the field name.
                    Preconditions.throwUninitializedPropertyAccessException("btnSkip");
                    throw null;
                }
            }
            Preconditions.throwUninitializedPropertyAccessException("btnNext");
            throw null;
        }
        // Any earlier slide restores "Next" and shows skip again, which covers swiping back from
        // the last slide.
        TextView textView2 = onboardingActivity.nextButton;
        if (textView2 != null) {
            textView2.setText("Next");
            View view2 = onboardingActivity.skipButton;
            if (view2 != null) {
                view2.setVisibility(View.VISIBLE);
                return;
            } else {
                Preconditions.throwUninitializedPropertyAccessException("btnSkip");
                throw null;
            }
        }
        Preconditions.throwUninitializedPropertyAccessException("btnNext");
        throw null;
    }
}
