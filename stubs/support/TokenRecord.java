// Stand-in for Firebase Cloud Messaging: a saved token record, stored as JSON
// {token, appVersion, timestamp}.
package support;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenRecord {
    public final String token;

    TokenRecord(String token) {
        this.token = token;
    }

    /** The record as JSON, or null when it cannot be written. */
    public static String create(String token, String appVersion, long timestamp) {
        try {
            return new JSONObject().put("token", token).put("appVersion", appVersion).put("timestamp", timestamp).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** The record saved by create(), or null when there is none or it cannot be read. */
    public static TokenRecord parse(String saved) {
        try {
            return saved == null ? null : new TokenRecord(new JSONObject(saved).getString("token"));
        } catch (JSONException e) {
            return null;
        }
    }
}
