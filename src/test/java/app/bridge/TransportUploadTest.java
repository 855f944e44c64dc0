/*
 * Sends one-event batches through TransportTask.send to a MockWebServer and checks both the
 * request as received and the BackendResponse built from the reply. The first test inflates the
 * gzipped body to check the JSON layout. The second maps four outcomes to the response: a
 * redirect, a server error, a value that cannot be encoded and a refused connection.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Collections;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import backend.BackendRequest;
import backend.BackendResponse;
import backend.TransportBackend;
import encoding.EncoderConfig;
import encoding.PayloadEncoding;
import eventstore.PersistedEvent;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import priority.PriorityMapper;
import provider.PreferenceHolder;
import requests.EventBatch;
import transport.EventData;
import transport.EventPayload;
import transport.TransportContext;

// C2: TransportTask.send posts the batch gzipped as JSON and maps the replies.
@RunWith(RobolectricTestRunner.class)
public class TransportUploadTest {
    final MockWebServer server = new MockWebServer();
    /**
     * Both send helpers use this one backend.
     */
    final TransportBackend backend = new TransportBackend(5000, new PreferenceHolder(new EncoderConfig("", "", "yyyy", true)));

    BackendResponse send(Object item) throws IOException {
        return send(item, server.url("/log").url());
    }

    BackendResponse send(Object item, URL url) throws IOException {
        // Each call wraps item as the batch's only event, sent with API key key1.
        return new TransportTask(1, backend).send(new BackendRequest(url, "key1",
                new EventBatch(Collections.singletonList(item))));
    }

    @Test
    public void postsGzippedJsonAndReadsTheWait() throws Exception {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(reply)) {
            // The reply body is gzipped, and the Content-Encoding header set below tells the
            // client to inflate it.
            gzip.write("{\"nextRequestWaitMillis\":\"1500\"}".getBytes());
        }
        server.enqueue(new MockResponse().setHeader("Content-Encoding", "gzip").setBody(new Buffer().write(reply.toByteArray())));
        // Event id 3 at default priority, with the one-byte payload {1} and the metadata a=b.
        BackendResponse response = send(new PersistedEvent(3, new TransportContext("cct", PriorityMapper.Priority.DEFAULT, null),
                new EventData("t", new EventPayload(new PayloadEncoding("proto"), new byte[]{1}), 10, 20, null, Collections.singletonMap("a", "b"))));
        assertEquals(200, response.status);
        // The wait arrives as the string "1500" and is read as the number 1500.
        assertEquals(1500, response.nextRequestWaitMs);

        RecordedRequest request = server.takeRequest();
        assertEquals("key1", request.getHeader("X-Goog-Api-Key"));
        // Inflates the recorded request body and takes the first entry of its events array.
        JSONObject event = new JSONObject(new String(new GZIPInputStream(new ByteArrayInputStream(request.getBody().readByteArray())).readAllBytes()))
                .getJSONArray("events").getJSONObject(0);
        assertEquals(3, event.getLong("id"));
        assertEquals("DEFAULT", event.getJSONObject("context").getString("priority"));
        // Payload bytes are base64, so the single byte 1 becomes "AQ==".
        assertEquals("AQ==", event.getJSONObject("event").getJSONObject("payload").getString("bytes"));
        assertEquals("b", event.getJSONObject("event").getJSONObject("metadata").getString("a"));
        // The code is absent or JSON null, since isNull accepts either.
        assertTrue(event.getJSONObject("event").isNull("code"));
    }

    @Test
    public void mapsRedirectsAndErrors() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "https://other.example/log"));
        server.enqueue(new MockResponse().setResponseCode(503));
        // The 302's Location becomes the response's redirect, and the 503 status is passed
        // through.
        assertEquals("https://other.example/log", send("x").redirect.toString());
        assertEquals(503, send("x").status);
        // JSON cannot hold NaN: the strict encoder refuses it (400); no server to connect to gives 500
        assertEquals(400, send(Double.NaN).status);
        int closedPort;
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(500, send("x", new URL("http://127.0.0.1:" + closedPort + "/log")).status);
    }
}
