/*
 * Bundles what an incoming event passes through: a map from backend name to its transport factory,
 * the executor for critical sections, the store handle and the work scheduler that arranges
 * uploads. The class only holds these, storing each reference as given.
 */
package scheduling;

import java.util.Map;
import java.util.logging.Logger;

import backends.TransportFactory;
import guard.EventStoreExecutor;
import store.StoreHandle;

/** Takes events in (BridgeRunnable kind 2): backend by name, store, and the upload scheduler. */
public final class EventScheduler {
    /**
     * One logger shared by every instance, named after the class.
     */
    public static final Logger LOGGER = Logger.getLogger(EventScheduler.class.getName());

    public final Map<String, TransportFactory> backendRegistry;
    public final EventStoreExecutor executor;
    public final StoreHandle store;
    public final WorkScheduler scheduler;

    public EventScheduler(Map<String, TransportFactory> backendRegistry, EventStoreExecutor executor, StoreHandle store, WorkScheduler scheduler) {
        this.backendRegistry = backendRegistry;
        this.executor = executor;
        this.store = store;
        this.scheduler = scheduler;
    }
}
