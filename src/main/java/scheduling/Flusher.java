package scheduling;

import store.StoreHandle;

/** Reschedules the contexts that still hold events (TransportTask default kind). */
public final class Flusher {
    public final StoreHandle store;
    public final WorkScheduler scheduler;

    public Flusher(StoreHandle store, WorkScheduler scheduler) {
        this.store = store;
        this.scheduler = scheduler;
    }
}
