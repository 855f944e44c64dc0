package requests;

import java.util.List;

/** The events of one upload (eventstore.PersistedEvent), written out as JSON. */
public final class EventBatch {
    public final List events;

    public EventBatch(List events) {
        this.events = events;
    }
}
