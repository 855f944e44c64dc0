// Stand-in for Google Analytics for Firebase (measurement): feature flags, held in memory (there
// is no flag service here).
package analytics;

import java.util.HashSet;
import java.util.Set;

public final class AnalyticsConfigFlags {
    public static final String TRIGGER_NOTIFICATIONS = "measurement.trigger_notifications";

    public final Set<String> enabled = new HashSet<>();

    /** Loads the flags before they are read; they live in memory here, so there is nothing to load. */
    public static void load() {
    }

    /** Whether the flag is on; appId null means for all apps. */
    public boolean isFlagEnabled(String appId, String flag) {
        return enabled.contains(flag);
    }
}
