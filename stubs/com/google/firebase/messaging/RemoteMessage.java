// Stand-in for Firebase Cloud Messaging: RemoteMessage, read from the extras of a MESSAGING_EVENT
// intent: "from", notification keys "gcm.n.title" / "gcm.n.body" / "gcm.n.image", and every other
// string extra (not "from", "google.*" or "gcm.*") as the data map.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    public final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** Null when the message carries no notification keys. */
    public Notification getNotification() {
        Notification n = new Notification(bundle.getString("gcm.n.title"), bundle.getString("gcm.n.body"), bundle.getString("gcm.n.image"));
        return n.title == null && n.body == null && n.image == null ? null : n;
    }

    public static final class Notification {
        public final String title;
        public final String body;
        public final String image;

        Notification(String title, String body, String image) {
            this.title = title;
            this.body = body;
            this.image = image;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return image == null ? null : Uri.parse(image);
        }
    }
}
