/*
 * Wraps varargs as a fixed-size list backed by the array, and gives a list's last index.
 */
package collections;

import java.util.Arrays;
import java.util.List;

/** List helpers. */
public final class CollectionUtils {
    private CollectionUtils() {}

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return Arrays.asList(items);
    }

    public static int lastIndex(List<?> list) {
        // An empty list gives -1.
        return list.size() - 1;
    }
}
