// Stand-in for Play Core's listener that drops a finished request from the connection's pending set.
package review;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class PendingRequestListener implements OnCompleteListener {
    public final ReviewConnection connection;
    public final Object request;

    public PendingRequestListener(ReviewConnection connection, Object request) {
        this.connection = connection;
        this.request = request;
    }

    @Override
    public void onComplete(Task task) {
        synchronized (connection.lock) {
            connection.pendingRequests.remove(request);
        }
    }
}
