package util;

import android.graphics.Typeface;

/** Receives the outcome of the background emoji font load. */
public interface FailureCallback {
    void onLoaded(Typeface typeface);

    void onFailure(Throwable t);
}
