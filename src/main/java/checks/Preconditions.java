package checks;

import kotlin.UninitializedPropertyAccessException;

/** Null and lateinit checks that throw as Kotlin's compiler-inserted checks do. */
public final class Preconditions {
    private Preconditions() {}

    public static void checkNotNull(Object value) {
        if (value == null) throw new NullPointerException();
    }

    public static void checkNotNullParameter(Object value, String name) {
        if (value == null) throw new NullPointerException("Parameter specified as non-null is null: parameter " + name);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        if (value == null) throw new NullPointerException(expression + " must not be null");
    }

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** A lateinit property read before it was set. */
    public static void throwUninitializedPropertyAccessException(String name) {
        throw new UninitializedPropertyAccessException("lateinit property " + name + " has not been initialized");
    }

    /** The same check under its other name. */
    public static void fail(String name) {
        throwUninitializedPropertyAccessException(name);
    }
}
