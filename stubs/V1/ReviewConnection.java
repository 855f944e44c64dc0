// Stand-in for Play Core's connection to the Play Store's review service: the lock (f), the
// pending requests (e), the connect count (k), its logger (b) and the thread requests run on (a()).
package V1;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class ReviewConnection {
    public static final String ACTION = "com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE";
    public final Object f = new Object();
    public final Set<Object> e = new HashSet<>();
    public final AtomicInteger k = new AtomicInteger();
    public final S1.j_2 b = new S1.j_2("ReviewServiceConnection");
    private Handler handler;

    public synchronized Handler a() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("PlayCoreReview");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
