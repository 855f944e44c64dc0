package emoji;

/** Loads the emoji font and reports to the callback. */
public interface FontRequestHolder {
    void load(EmojiLoadCallback callback);
}
