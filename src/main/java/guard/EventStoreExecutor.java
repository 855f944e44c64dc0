package guard;

/** What runs the scheduler's critical sections: the event store (eventstore.SqliteEventStore.schedule). */
public interface EventStoreExecutor {
}
