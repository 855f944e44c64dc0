package metrics;

/** Despite its name, the global metrics: it holds the storage use. */
public final class WindowWrapper {
    public final TimeWindow storage;

    public WindowWrapper(TimeWindow storage) {
        this.storage = storage;
    }
}
