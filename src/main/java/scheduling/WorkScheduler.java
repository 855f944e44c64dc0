package scheduling;

import transport.TransportContext;

/** Arranges an upload attempt for a transport context. */
public interface WorkScheduler {
    void schedule(TransportContext context, int attempt, boolean force);
}
