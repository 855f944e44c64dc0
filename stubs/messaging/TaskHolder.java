// Stand-in for Firebase Cloud Messaging: a pending delivery to the service; its source is
// completed (TransportTask kind 13) once the service has handled it.
package messaging;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskHolder {
    public final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
}
