package guard;

/** A critical section the store runs in one transaction. */
public interface Transformer {
    Object execute();
}
