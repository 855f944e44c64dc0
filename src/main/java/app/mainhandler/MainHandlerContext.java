package app.mainhandler;

import android.os.Handler;

import java.util.concurrent.Executor;

/** Runs work on the given (main-thread) handler. */
public final class MainHandlerContext implements Executor {
    public final Handler handler;

    public MainHandlerContext(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
