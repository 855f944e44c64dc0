package eventstore;

/** Limits of the event store. */
public final class StoreConfig {
    /** 10 MB of storage, 80 KB inline payloads, events kept 7 days. */
    public static final StoreConfig DEFAULT = new StoreConfig(10L * 1024 * 1024, 80 * 1024, 7L * 24 * 3600 * 1000);

    public final long maxStorageBytes;
    public final int maxChunkSize;
    public final long maxAgeMs;

    public StoreConfig(long maxStorageBytes, int maxChunkSize, long maxAgeMs) {
        this.maxStorageBytes = maxStorageBytes;
        this.maxChunkSize = maxChunkSize;
        this.maxAgeMs = maxAgeMs;
    }
}
