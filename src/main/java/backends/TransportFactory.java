package backends;

/** A transport backend as the backend registry holds it. */
public interface TransportFactory {
}
