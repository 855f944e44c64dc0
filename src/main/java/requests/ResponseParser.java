/*
 * Reads the whole reply into a string in 4096-char pieces, then takes the wait from the JSON
 * object; malformed JSON becomes an IOException.
 */
package requests;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Reader;

/** Reads an upload reply, {"nextRequestWaitMillis": n}; a missing field means no wait. */
public final class ResponseParser {
    public final long nextRequestWaitMs;

    private ResponseParser(long nextRequestWaitMs) {
        this.nextRequestWaitMs = nextRequestWaitMs;
    }

    public static ResponseParser parse(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        // read returns -1 only at end of stream, and each pass appends just the n chars it read,
        // since the buffer tail may hold stale chars.
        for (int n; (n = reader.read(buffer)) != -1;) {
            text.append(buffer, 0, n);
        }
        try {
            // optLong falls back to 0 when the field is absent, so a reply of {} means no wait.
            return new ResponseParser(new JSONObject(text.toString()).optLong("nextRequestWaitMillis", 0L));
        } catch (JSONException e) {
            // Callers thus handle read and parse errors as one exception type.
            throw new IOException("Bad upload reply", e);
        }
    }
}
