package transport;

import priority.PriorityMapper;

/** Where events go: a backend, a priority and optional extras. */
public final class TransportContext {
    public final String backendName;
    public final PriorityMapper.Priority priority;
    public final byte[] extras;

    public TransportContext(String backendName, PriorityMapper.Priority priority, byte[] extras) {
        this.backendName = backendName;
        this.priority = priority;
        this.extras = extras;
    }
}
