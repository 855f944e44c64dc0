package app.mainhandler;

import android.os.Handler;

/** Holds the (main-thread) handler that work is run on. */
public final class MainHandlerContext {
    public final Handler handler;

    public MainHandlerContext(Handler handler) {
        this.handler = handler;
    }
}
