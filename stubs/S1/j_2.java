// Stand-in for Play Core's logger (in-app review): field b is the prefix, c formats, a logs.
package S1;

import android.util.Log;

import service.PlayLogger;

public final class j_2 {
    public final String b;

    public j_2(String tag) {
        this.b = tag;
    }

    public static String c(String prefix, String fmt, Object... args) {
        return PlayLogger.format(prefix, fmt, args);
    }

    public void a(String fmt, Object... args) {
        if (Log.isLoggable("PlayCore", Log.INFO)) {
            Log.i("PlayCore", c(b, fmt, args));
        }
    }
}
