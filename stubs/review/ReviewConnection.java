// Stand-in for Play Core's connection to the Play Store's review service: its lock, the pending
// requests, the connect count, its logger and the thread requests run on (handler()).
package review;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import service.PlayLogger;

public final class ReviewConnection {
    public static final String ACTION = "com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE";
    public final Object lock = new Object();
    public final Set<Object> pendingRequests = new HashSet<>();
    public final AtomicInteger connectCount = new AtomicInteger();
    public final PlayLogger logger = new PlayLogger("ReviewServiceConnection");
    private Handler handler;

    public synchronized Handler handler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("PlayCoreReview");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
