/*
 * Wraps the caller's FailureCallback so that the executor used for the load is shut down once the
 * result is passed on, whichever way the load went.
 */
package emoji;

import android.graphics.Typeface;

import java.util.concurrent.ThreadPoolExecutor;

import util.FailureCallback;

/** Passes the load result on, then shuts the load executor down. */
public final class EmojiLoadCallback {
    public final FailureCallback callback;
    public final ThreadPoolExecutor executor;

    public EmojiLoadCallback(FailureCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    public void onLoaded(Typeface typeface) {
        // The finally shuts the executor down even when the callback throws; the exception still
        // propagates.
        try {
            callback.onLoaded(typeface);
        } finally {
            executor.shutdown();
        }
    }

    public void onFailure(Throwable t) {
        try {
            callback.onFailure(t);
        } finally {
            executor.shutdown();
        }
    }
}
