package encoding;

/** Names a payload encoding, e.g. "proto" or "json". */
public final class PayloadEncoding {
    public final String name;

    public PayloadEncoding(String name) {
        this.name = name;
    }
}
