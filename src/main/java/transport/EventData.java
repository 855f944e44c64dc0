/*
 * An immutable event as handed to the store: transport name, payload with its encoding, wall-clock
 * and uptime times, an optional code and name-value metadata.
 */
package transport;

import java.util.Map;

/** One event: its transport, encoded payload, times, optional code and metadata. */
public final class EventData {
    public final String transportName;
    public final EventPayload payload;
    public final long timestampMs;
    public final long uptimeMs;
    /**
     * Boxed so an event can have no code: null here matches the nullable events.code column.
     */
    public final Integer code;
    public final Map<String, String> metadata;

    public EventData(String transportName, EventPayload payload, long timestampMs, long uptimeMs, Integer code, Map<String, String> metadata) {
        this.transportName = transportName;
        this.payload = payload;
        this.timestampMs = timestampMs;
        this.uptimeMs = uptimeMs;
        this.code = code;
        this.metadata = metadata;
    }
}
