package backend;

import java.net.URL;

/** An upload's outcome: HTTP status, redirect target (30x) and the server's wait before the next upload. */
public final class BackendResponse {
    public final int status;
    public final URL redirect;
    public final long nextRequestWaitMs;

    public BackendResponse(int status, URL redirect, long nextRequestWaitMs) {
        this.status = status;
        this.redirect = redirect;
        this.nextRequestWaitMs = nextRequestWaitMs;
    }
}
