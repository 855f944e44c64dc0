package events;

import java.util.Map;

import transport.EventData;
import transport.EventPayload;

/** Builds an EventData field by field (the store's load path). */
public final class EventRecord {
    public Map<String, String> metadata;
    public String transportName;
    public long timestampMs;
    public long uptimeMs;
    public EventPayload payload;
    public Integer code;

    public EventData build() {
        return new EventData(transportName, payload, timestampMs, uptimeMs, code, metadata);
    }
}
