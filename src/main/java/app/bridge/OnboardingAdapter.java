/*
 * Supplies onboarding slides to a RecyclerView-style list. Each slide inflates the slide layout
 * into a SlideViewHolder, then binds the item's background color, title and description, and
 * always hides the icon.
 */
package app.bridge;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnenia.app.R;

import java.util.List;

import lists.RecyclerAdapterBase;
import lists.RecyclerViewHolder;
import checks.Preconditions;

public final class OnboardingAdapter extends RecyclerAdapterBase {
    /**
     * Backs getItemCount and onBindViewHolder; positions index straight into this list.
     */
    public final List<OnboardingItem> items;

    public OnboardingAdapter(List<OnboardingItem> list) {
        this.items = list;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerViewHolder recyclerViewHolder, int position) {
        SlideViewHolder slideViewHolder = (SlideViewHolder) recyclerViewHolder;
        OnboardingItem onboardingItem = this.items.get(position);
        Preconditions.checkNotNullParameter(onboardingItem, "item");
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, such as a
        // missing leading '#', so every item's color must be valid.
        int parseColor = Color.parseColor(onboardingItem.backgroundColor);
        View view = slideViewHolder.itemView;
        view.setBackgroundColor(parseColor);
        slideViewHolder.title.setText(onboardingItem.title);
        slideViewHolder.subtitle.setText(onboardingItem.description);
        // The icon is hidden for every slide whatever the item holds.
        slideViewHolder.icon.setVisibility(View.GONE);
    }

    @Override
    public final RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        Preconditions.checkNotNullParameter(viewGroup, "parent");
        // attachToRoot is false because the list attaches each item view itself.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_slide, viewGroup, false);
        Preconditions.checkNotNullExpressionValue(inflate, "inflate(...)");
        return new SlideViewHolder(inflate);
    }
}
