package tracing;

/** Tracing hook passed with a scheduled event; nothing reads it. */
public interface Tracer {
}
