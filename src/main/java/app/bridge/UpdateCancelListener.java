package app.bridge;

import android.content.DialogInterface;

import com.telnenia.app.MainActivity;

// Closes the activity when a mandatory update dialog is cancelled.
public final class UpdateCancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;

    public UpdateCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A mandatory update cannot be skipped, so cancelling its dialog closes the activity.
        activity.finish();
    }
}
