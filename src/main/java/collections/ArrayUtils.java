package collections;

import java.util.Collection;

/** Capacity hint for a list built from an Iterable. */
public final class ArrayUtils {
    private ArrayUtils() {}

    /** The size of a collection, or 10 when the Iterable has no size. */
    public static int sizeOrDefault(Iterable<?> items) {
        return items instanceof Collection ? ((Collection<?>) items).size() : 10;
    }
}
