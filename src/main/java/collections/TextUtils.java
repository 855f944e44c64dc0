package collections;

/** Joins lines back into one text (the last step of stripping indentation). */
public final class TextUtils {
    private TextUtils() {}

    public static StringBuilder joinTo(Iterable<String> lines, StringBuilder out) {
        boolean first = true;
        for (String line : lines) {
            if (!first) out.append('\n');
            out.append(line);
            first = false;
        }
        return out;
    }
}
