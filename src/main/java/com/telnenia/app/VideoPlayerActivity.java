/*
 * Plays one video full screen inside a WebView. onCreate hides the system bars and reads the
 * "VIDEO_ID" extra. It then enables JavaScript, autoplay and DOM storage, and builds an HTML page
 * whose iframe embeds that id. The page text has its shared indentation removed before it is
 * loaded with a base URL. onWindowFocusChanged hides the system bars again each time the window
 * regains focus.
 */
package com.telnenia.app;

import app.bridge.DispatchClickListener;

import collections.TextUtils;
import collections.CollectionUtils;
import collections.ArrayUtils;

import text.StringContains;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import chars.CharChecks;

import androidx.appcompat.app.AppCompatActivity;

import strings.StringBuilders;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class VideoPlayerActivity extends AppCompatActivity {
    public WebView videoWebView;
    public ImageButton closeButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // IMMERSIVE_STICKY lets a swipe show the bars briefly, after which they hide again by
        // themselves.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        this.setContentView(R.layout.activity_video_player);

        videoWebView = this.findViewById(R.id.videoWebView);
        closeButton = this.findViewById(R.id.closeButton);

        String videoId = this.getIntent().getStringExtra("VIDEO_ID");
        // A missing extra becomes "", so the embed URL ends in an empty id rather than the text
        // "null".
        if (videoId == null) videoId = "";

        WebSettings webSettings = videoWebView.getSettings();
        // The embedded player needs JavaScript. Turning off the user-gesture requirement lets the
        // autoplay=1 parameter start playback straight away.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setDomStorageEnabled(true);

        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to a
        // browser.
        videoWebView.setWebViewClient(new WebViewClient());
        videoWebView.setWebChromeClient(new WebChromeClient());

        // Page that embeds the video in a YouTube iframe
        String html =
                "\n            <!DOCTYPE html>\n            <html>\n            <head>\n                <style>\n                    body, html { margin: 0; padding: 0; width: 100%; height: 100%; background-color: black; overflow: hidden; }\n                    iframe { width: 100%; height: 100%; border: none; }\n                </style>\n            </head>\n            <body>\n                <iframe src=\"https://www.youtube-nocookie.com/embed/" +
                Uri.encode(videoId) +
                "?autoplay=1&controls=1&rel=0&showinfo=0&modestbranding=1&iv_load_policy=3&origin=https://video-portal.example\" \n                        allow=\"autoplay; encrypted-media\" allowfullscreen></iframe>\n            </body>\n            </html>\n        ";

        // Strip the common leading indentation and the blank first and last lines
        List<String> lines = StringContains.lines(html);
        // Only non-blank lines count toward the minimum indent, so an empty line cannot force the
        // indent to 0.
        ArrayList<String> nonBlankLines = new ArrayList<>();
        for (String line : lines) {
            if (!StringContains.isBlank(line)) {
                nonBlankLines.add(line);
            }
        }
        ArrayList<Integer> indentWidths = new ArrayList<>(ArrayUtils.sizeOrDefault(nonBlankLines));
        for (String line : nonBlankLines) {
            int length = line.length();
            int indent = 0;
            // Counts leading whitespace; for example, "            <html>" gives 12. A line made
            // only of whitespace gives -1, which is then replaced by its full length.
            while (true) {
                if (indent >= length) {
                    indent = -1;
                    break;
                }
                if (!CharChecks.isWhitespace(line.charAt(indent))) {
                    break;
                }
                indent++;
            }
            if (indent == -1) {
                indent = line.length();
            }
            indentWidths.add(Integer.valueOf(indent));
        }
        // Takes the smallest width. For this page the outermost lines have 12 spaces and inner
        // ones 16 or more, so 12 is chosen. An empty list gives null, which becomes 0.
        Iterator<Integer> iterator = indentWidths.iterator();
        Integer minIndent;
        if (!iterator.hasNext()) {
            minIndent = null;
        } else {
            minIndent = iterator.next();
            while (iterator.hasNext()) {
                Integer next = iterator.next();
                if (minIndent.compareTo(next) > 0) {
                    minIndent = next;
                }
            }
        }
        int indentWidth;
        if (minIndent != null) {
            indentWidth = minIndent;
        } else {
            indentWidth = 0;
        }
        int htmlLength = html.length();
        int lastIndex = CollectionUtils.lastIndex(lines);
        ArrayList<String> trimmedLines = new ArrayList<>();
        int index = 0;
        for (String line : lines) {
            int nextIndex = index + 1;
            // Guards against the counter wrapping past Integer.MAX_VALUE.
            if (index < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            String trimmed;
            // The page starts with "\n" and ends with eight spaces, so its first and last lines
            // are blank and get dropped. Blank lines in the middle are kept. A line shorter than
            // the indent is cut to "", because dropCount is capped at its length.
            if (index != 0 && index != lastIndex || !StringContains.isBlank(line)) {
                if (indentWidth < 0) {
                    String message = StringBuilders.concat("Requested character count ", indentWidth, " is less than zero.");
                    throw new IllegalArgumentException(message.toString());
                }
                int dropCount = line.length();
                if (indentWidth <= dropCount) {
                    dropCount = indentWidth;
                }
                trimmed = line.substring(dropCount);
            } else {
                trimmed = null;
            }
            if (trimmed != null) {
                trimmedLines.add(trimmed);
            }
            index = nextIndex;
        }
        // The builder starts with the original length as its capacity.
        StringBuilder builder = new StringBuilder(htmlLength);
        TextUtils.joinTo(trimmedLines, builder);
        String trimmedHtml = builder.toString();

        // This base URL is the same value as the iframe's origin parameter, so the page origin and
        // the origin given to the player match.
        videoWebView.loadDataWithBaseURL("https://video-portal.example", trimmedHtml, "text/html", "UTF-8", null);

        // The listener is built with the code 2 and this activity.
        closeButton.setOnClickListener(new DispatchClickListener(2, this));
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Other windows, such as dialogs, can bring the bars back; setting the flags again when
        // focus returns restores full screen.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            );
        }
    }
}
