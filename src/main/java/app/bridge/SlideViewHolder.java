/*
 * Holds the icon, title and description views of one onboarding slide, looked up once when the
 * holder is built so binding does no lookups.
 */
package app.bridge;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnenia.app.R;

import lists.RecyclerViewHolder;
import checks.Preconditions;

public final class SlideViewHolder extends RecyclerViewHolder {
    public final ImageView icon;
    public final TextView subtitle;
    public final TextView title;

    public SlideViewHolder(View view) {
        super(view);
        // Each lookup fails at once through Preconditions if the layout lacks the id, rather than
        // at bind time.
        View findViewById = view.findViewById(R.id.slideIcon);
        Preconditions.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.icon = (ImageView) findViewById;
        View findViewById2 = view.findViewById(R.id.slideTitle);
        Preconditions.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.title = (TextView) findViewById2;
        View findViewById3 = view.findViewById(R.id.slideDesc);
        Preconditions.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.subtitle = (TextView) findViewById3;
    }
}
