package store;

/** The event store as the purge task sees it (eventstore.SqliteEventStore). */
public interface StoreHandle {
}
