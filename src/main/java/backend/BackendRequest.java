package backend;

import java.net.URL;

import requests.EventBatch;

/** An upload: where to, the optional API key, and the batch. */
public final class BackendRequest {
    public final URL url;
    public final String apiKey;
    public final EventBatch body;

    public BackendRequest(URL url, String apiKey, EventBatch body) {
        this.url = url;
        this.apiKey = apiKey;
        this.body = body;
    }
}
