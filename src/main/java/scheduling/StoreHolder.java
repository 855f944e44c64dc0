package scheduling;

import store.StoreHandle;

/** Holds the store whose drop counters TransportTask kind 5 resets after an upload. */
public final class StoreHolder {
    public final StoreHandle store;

    public StoreHolder(StoreHandle store) {
        this.store = store;
    }
}
