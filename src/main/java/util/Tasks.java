/*
 * Thin wrappers returning already finished gms Tasks, plus a warning logger that builds its tag by
 * the transport tag rule and formats only when that tag logs at WARN.
 */
package util;

import android.util.Log;

import com.google.android.gms.tasks.Task;

/** Finished gms Tasks, and the store's warning log. */
public final class Tasks {
    private Tasks() {}

    public static <T> Task<T> forResult(T result) {
        return com.google.android.gms.tasks.Tasks.forResult(result);
    }

    public static <T> Task<T> forException(Exception e) {
        return com.google.android.gms.tasks.Tasks.forException(e);
    }

    public static void logWarning(String name, String format, int arg) {
        String tag = logTag(name);
        // Checking first skips String.format when warnings are off for this tag.
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, String.format(format, arg));
        }
    }

    public static String logTag(String name) {
        // For example, "SQLiteEventStore" gives "TRuntime.SQLiteEventStore", 25 chars, which is
        // cut to "TRuntime.SQLiteEventSto".
        return TransportUtils.tagFor(name);
    }
}
