package chars;

/** Character classes. */
public final class CharChecks {
    private CharChecks() {}

    /** Java whitespace or a Unicode space character (such as the no-break space). */
    public static boolean isWhitespace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }
}
