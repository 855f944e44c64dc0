package app.bridge;

import static org.junit.Assert.*;

import android.graphics.Typeface;
import emoji.EmojiInitTask;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import util.FailureCallback;

// C5: BridgeRunnable kind 3 with no emoji font provider on the device.
@RunWith(RobolectricTestRunner.class)
public class BridgeRunnableEmojiTest {
    Throwable failure;

    @Test
    public void noProviderReportsFailureAndShutsExecutorDown() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        FailureCallback callback = new FailureCallback() {
            @Override public void onLoaded(Typeface typeface) {}
            @Override public void onFailure(Throwable t) { failure = t; }
        };
        new BridgeRunnable(new EmojiInitTask(RuntimeEnvironment.getApplication()), callback, executor, 3).run();
        assertEquals("EmojiCompat font provider not available on this device.", failure.getMessage());
        assertTrue(executor.isShutdown());
    }
}
