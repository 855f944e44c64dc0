package eventstore;

import transport.EventData;
import transport.TransportContext;

/** An event as loaded back from the store, with its row id and context. */
public final class PersistedEvent {
    public final long id;
    public final TransportContext context;
    public final EventData event;

    public PersistedEvent(long id, TransportContext context, EventData event) {
        this.id = id;
        this.context = context;
        this.event = event;
    }
}
