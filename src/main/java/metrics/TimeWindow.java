package metrics;

/** Despite its name, storage use: the database size against its limit. */
public final class TimeWindow {
    public final long currentCacheSizeBytes;
    public final long maxCacheSizeBytes;

    public TimeWindow(long currentCacheSizeBytes, long maxCacheSizeBytes) {
        this.currentCacheSizeBytes = currentCacheSizeBytes;
        this.maxCacheSizeBytes = maxCacheSizeBytes;
    }
}
