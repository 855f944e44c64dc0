// Stand-in for Firebase Cloud Messaging: the background token sync. Online, it fetches the token;
// offline, it waits for connectivity (DispatchReceiver kind 3), which runs it again.
package analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.messaging.FirebaseMessaging;

import app.bridge.DispatchReceiver;

public final class MessagingSyncTarget implements Runnable {
    public final FirebaseMessaging messaging;

    public MessagingSyncTarget(FirebaseMessaging messaging) {
        this.messaging = messaging;
    }

    /** True while the device has a connected network. */
    public boolean isAvailable() {
        NetworkInfo network = ((ConnectivityManager) messaging.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    @Override
    public void run() {
        if (isAvailable()) {
            messaging.getToken();
            return;
        }
        DispatchReceiver receiver = new DispatchReceiver();
        receiver.target = this;
        receiver.registerConnectivityReceiver();
    }
}
