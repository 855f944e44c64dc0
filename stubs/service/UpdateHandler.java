// Stand-in for Play Core's connection to the Play Store's update service: the thread its
// requests run on.
package service;

import android.os.Handler;
import android.os.HandlerThread;

public final class UpdateHandler {
    private Handler handler;

    public synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("PlayCoreUpdate");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
