// Stand-in for Google Analytics for Firebase (measurement): its log, one logger per level.
package analytics;

import android.util.Log;

public final class MeasurementLogs {
    public final Logger errorLogger = new Logger(Log.ERROR);
    public final Logger infoLogger = new Logger(Log.INFO);

    public static final class Logger {
        public final int priority;

        Logger(int priority) {
            this.priority = priority;
        }

        public void log(String message) {
            Log.println(priority, "FA", message);
        }
    }
}
