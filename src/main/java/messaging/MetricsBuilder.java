package messaging;

/**
 * Collects the parts of a metrics report. window holds the time window (metrics.GlobalMetrics),
 * globalMetrics the storage use (metrics.WindowWrapper), sourceMetrics the drop groups.
 */
public final class MetricsBuilder {
    public Object window;
    public Object sourceMetrics;
    public Object globalMetrics;
    public String appNamespace;
}
