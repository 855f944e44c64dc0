package strings;

/** String concatenation with an int in the middle (for messages). */
public final class StringBuilders {
    private StringBuilders() {}

    public static String concat(String before, int value, String after) {
        return before + value + after;
    }
}
