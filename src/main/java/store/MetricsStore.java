package store;

/** The event store as the metrics reader sees it (eventstore.SqliteEventStore). */
public interface MetricsStore {
}
