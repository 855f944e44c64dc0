package content;

import widget.CommitTarget;

/** Hands content to the receiving view. */
public final class ContentCompat {
    private ContentCompat() {}

    /** Returns what the target did not consume (null when it took everything). */
    public static Object onCommitContent(CommitTarget target, ContentInfo payload) {
        return target.onReceiveContent(payload);
    }
}
