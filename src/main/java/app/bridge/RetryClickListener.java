package app.bridge;

import android.os.Handler;
import android.view.View;

import com.telnenia.app.WelcomeActivity;

import core.ActivityRunnable;

// A tap on the welcome screen cancels the pending 4 s post and moves on at once.
public final class RetryClickListener implements View.OnClickListener {
    public final Handler handler;
    public final ActivityRunnable pending;
    public final WelcomeActivity activity;

    public RetryClickListener(Handler handler, ActivityRunnable pending, WelcomeActivity activity) {
        this.handler = handler;
        this.pending = pending;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        handler.removeCallbacks(pending);
        activity.navigateNext();
    }
}
