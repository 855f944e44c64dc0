// Stand-in for Play Core's review requests: kind 1 runs on the connection's thread and starts the
// kind 0 request (service, completion) held in request. The Play Store's review protocol is not
// part of this stand-in, so a request that gets this far fails with INTERNAL_ERROR (-100).
package review;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ReviewRequest implements Runnable {
    public final Object owner;
    public final Object completion;
    public final Object request;
    public final int kind;

    public ReviewRequest(Object owner, Object completion, Object request, int kind) {
        this.owner = owner;
        this.completion = completion;
        this.request = request;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            ((Runnable) request).run();
            return;
        }
        ((TaskCompletionSource) completion).trySetException(new ReviewException(new Status(-100, "Review Error(-100): "
                + ReviewErrorCode.messages.get(-100))));
    }
}
