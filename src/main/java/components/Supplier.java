package components;

import messaging.MetricsBuilder;

/** Gives the object it holds. */
public interface Supplier {
    Object getPayload(MetricsBuilder what);
}
