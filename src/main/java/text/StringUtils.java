package text;

/** Prefix test with an optional case-insensitive match. */
public final class StringUtils {
    private StringUtils() {}

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return ignoreCase ? s.regionMatches(true, 0, prefix, 0, prefix.length()) : s.startsWith(prefix);
    }
}
