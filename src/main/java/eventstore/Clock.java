package eventstore;

/** The store's time source; TransportTask reads it as millis(), MultiTaskCallback as now(). */
public interface Clock {
    long now();

    default long millis() {
        return now();
    }
}
