// Stand-in for Play Core's app-update requests: kind 1 runs on the connection's thread and starts
// the kind 0 request. The Play Store's update protocol is not part of this stand-in, so a request
// that gets this far fails with INTERNAL_ERROR (-100).
package update;

import com.google.android.gms.tasks.TaskCompletionSource;

import errors.InstallFailureException;
import service.UpdateHandler;

public final class UpdateRequest implements Runnable {
    public final int kind;
    public final TaskCompletionSource source;
    public final UpdateRequest request;

    public UpdateRequest(AppUpdateService service, TaskCompletionSource source, String packageName, TaskCompletionSource same) {
        this.kind = 0;
        this.source = source;
        this.request = null;
    }

    public UpdateRequest(UpdateHandler handler, TaskCompletionSource source, TaskCompletionSource same, UpdateRequest request) {
        this.kind = 1;
        this.source = source;
        this.request = request;
    }

    @Override
    public void run() {
        if (kind == 1) {
            request.run();
            return;
        }
        source.trySetException(new InstallFailureException(-100));
    }
}
