package encoders;

/** A value that cannot be written as JSON. */
public final class EncodingException extends RuntimeException {
    public EncodingException(String message) {
        super(message);
    }
}
