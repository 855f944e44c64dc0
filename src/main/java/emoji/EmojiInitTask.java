package emoji;

import android.content.Context;

/** The emoji font load started in the background for this context. */
public final class EmojiInitTask {
    public final Context context;

    public EmojiInitTask(Context context) {
        this.context = context;
    }
}
