// Stand-in for Play Core's review requests: kind 1 runs on the connection's thread and starts the
// kind 0 request (service, completion) held in c. The Play Store's review protocol is not part of
// this stand-in, so a request that gets this far fails with INTERNAL_ERROR (-100).
package V1;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class d implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public d(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            ((Runnable) c).run();
            return;
        }
        ((TaskCompletionSource) b).trySetException(new Q0.i_2(new Status(-100, "Review Error(-100): "
                + X1.a_2.a.get(-100))));
    }
}
