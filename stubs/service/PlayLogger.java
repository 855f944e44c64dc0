// Stand-in for Play Core's logger (in-app update and review): writes "PlayCore" log lines behind a prefix.
package service;

import android.util.Log;

import java.util.Locale;

public final class PlayLogger {
    public final String prefix;

    public PlayLogger(String tag) {
        this.prefix = tag;
    }

    public static String format(String prefix, String fmt, Object... args) {
        return prefix + " : " + (args.length > 0 ? String.format(Locale.US, fmt, args) : fmt);
    }

    public void log(String fmt, Object... args) {
        if (Log.isLoggable("PlayCore", Log.INFO)) {
            Log.i("PlayCore", format(prefix, fmt, args));
        }
    }
}
