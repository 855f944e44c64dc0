// Stand-in for Google Analytics for Firebase (measurement): the service, with its log, its
// feature flags and its task scheduler.
package analytics;

public final class AnalyticsService {
    public final MeasurementLogs logs;
    public final AnalyticsConfigFlags config;
    public final TaskScheduler scheduler;

    public AnalyticsService(MeasurementLogs logs, AnalyticsConfigFlags config, TaskScheduler scheduler) {
        this.logs = logs;
        this.config = config;
        this.scheduler = scheduler;
    }

    /** A component must exist before use. */
    public static void checkInitialized(Object component) {
        if (component == null) throw new IllegalStateException("Component not created");
    }
}
