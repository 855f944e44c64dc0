/*
 * Follows a playVideo call from the bridge into VideoPlayerActivity by replaying the intent that
 * MainActivity started, then checks the embed HTML, the window's system UI flags and the close
 * button.
 */
package com.telnenia.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.bridge.WebAppBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// A11: the page's playVideo opens the embed player; close finishes it.
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    @Test
    public void loadsUnindentedEmbedWithEncodedIdAndCloseFinishes() {
        StartApp.setOnline(RuntimeEnvironment.getApplication(), true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((WebAppBridge) shadowOf(main.webView).getJavascriptInterface("Android")).playVideo("a b&c");
        // The intent MainActivity started for the player is used to build the activity, as the
        // system would.
        Intent intent = shadowOf(main).getNextStartedActivity();
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        String html = shadowOf(activity.videoWebView).getLastLoadDataWithBaseURL().data;
        // The HTML must start exactly with this text, with nothing before the doctype.
        assertTrue(html, html.startsWith("<!DOCTYPE html>\n<html>\n<head>\n    <style>\n        body, html"));
        assertTrue(html, html.endsWith("</body>\n</html>"));
        // The id is URL-encoded into the embed path: the space becomes %20 and & becomes %26, so
        // "a b&c" cannot break the path or add a query parameter.
        assertTrue(html, html.contains("/embed/a%20b%26c?autoplay=1&"));
        // The exact flag value on the decor view; adding or removing any system UI flag changes
        // this sum.
        assertEquals(4102, activity.getWindow().getDecorView().getSystemUiVisibility());

        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
