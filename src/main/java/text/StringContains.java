package text;

import chars.CharChecks;

import java.util.Arrays;
import java.util.List;

/** String tests and splitting used by the app's Java code. */
public final class StringContains {
    private StringContains() {}

    public static boolean contains(String s, String part) {
        return s.indexOf(part) >= 0;
    }

    /** Splits on \r\n, \n and \r; a trailing break gives a last empty line. */
    public static List<String> lines(String s) {
        return Arrays.asList(s.split("\r\n|\n|\r", -1));
    }

    /** True when empty or only whitespace. */
    public static boolean isBlank(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!CharChecks.isWhitespace(s.charAt(i))) return false;
        }
        return true;
    }
}
