package eventstore;

/** A function the store runs on its database or on a cursor. */
public interface Callable {
    Object apply(Object input);
}
