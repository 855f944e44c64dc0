package app.bridge;

import android.content.Intent;
import android.net.Uri;

// API 33+ forms of deprecated calls.
public final class CompatHelper {
    private CompatHelper() {
    }

    // The image Uri of an ACTION_SEND share.
    public static Uri getSharedStream(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
    }
}
