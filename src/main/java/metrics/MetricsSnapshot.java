package metrics;

import java.util.List;

/** A metrics report: time window, drop counters per log source, storage use, app namespace. */
public final class MetricsSnapshot {
    public final GlobalMetrics window;
    public final List groups;
    public final WindowWrapper global;
    public final String appNamespace;

    public MetricsSnapshot(GlobalMetrics window, List groups, WindowWrapper global, String appNamespace) {
        this.window = window;
        this.groups = groups;
        this.global = global;
        this.appNamespace = appNamespace;
    }
}
