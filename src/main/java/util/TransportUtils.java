package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/** Transport logging helpers, and the messaging preferences (proxy-notification flag). */
public final class TransportUtils {
    private TransportUtils() {}

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }

    /** The log tag for a transport component; Android tags stay within 23 characters. */
    public static String tagFor(String name) {
        String tag = "TRuntime." + name;
        return tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

    public static void logError(String name, String message, Exception e) {
        String tag = tagFor(name);
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, message, e);
        }
    }

    public static void logFormat(String name, String format, Object arg) {
        String tag = tagFor(name);
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, String.format(format, arg));
        }
    }
}
