// Stand-in for Google Analytics for Firebase (measurement): runs the service's tasks on its
// executor.
package analytics;

import java.util.concurrent.Executor;

public final class TaskScheduler {
    public final Executor executor;

    public TaskScheduler(Executor executor) {
        this.executor = executor;
    }

    public void submit(Runnable task) {
        executor.execute(task);
    }
}
