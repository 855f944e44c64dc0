/*
 * Checks that MainThreadHandler.createMainHandler returns a main-looper handler whose messages are
 * marked asynchronous and run only when the looper is idled, and that PrecomputedTextHelper
 * carries the paint's text size into the params it builds.
 */
package app.mainhandler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import app.bridge.PrecomputedTextHelper;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// C8: async main handler; the text params helper.
@RunWith(RobolectricTestRunner.class)
public class MainThreadHandlerTest {
    @Test
    public void mainHandlerIsAsyncAndRunsPostedWork() {
        Handler handler = MainThreadHandler.createMainHandler(Looper.getMainLooper());
        ArrayList<String> ran = new ArrayList<>();
        Message message = Message.obtain(handler, () -> ran.add("message"));
        handler.sendMessage(message);
        // The handler marks the message asynchronous when it is enqueued, which is what an async
        // handler does.
        assertTrue(message.isAsynchronous());
        // Sending only queues the message; it runs once the paused main looper is idled.
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ran.size());

        TextPaint paint = new TextPaint();
        paint.setTextSize(31f);
        android.text.PrecomputedText.Params.Builder builder = PrecomputedTextHelper.newParamsBuilder(paint);
        PrecomputedTextHelper.buildParams(builder);
        // The size 31 passes from the paint through the builder into the params unchanged, so the
        // delta is 0.
        assertEquals(31f, builder.build().getTextPaint().getTextSize(), 0f);
    }
}
