// Stand-in for Firebase Cloud Messaging: the service side that handles one started intent
// (FirebaseMessagingService implements it).
package support;

import android.content.Intent;

public interface IntentHandler {
    void handle(Intent intent);
}
