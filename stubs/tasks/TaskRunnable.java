// Stand-in for Google Analytics for Firebase (measurement): a service task chosen by kind.
// Kind 20 handles available triggers; with no trigger source here, it logs that none came.
package tasks;

import analytics.AnalyticsService;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public AnalyticsService service;

    public TaskRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 20) service.logs.infoLogger.log("No trigger URIs to fetch");
    }
}
