// Stand-in for Firebase Cloud Messaging: the wake-lock holder of delivered intents. hold() takes a
// partial wake lock for an intent about to be delivered; handle() releases it once handled.
package messaging;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

public final class IntentHandler {
    static final Map<Integer, PowerManager.WakeLock> held = new HashMap<>();
    static int lastId;

    public static synchronized void hold(Context context, Intent intent) {
        PowerManager.WakeLock lock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fcm:wakeful_intent");
        lock.acquire(60_000L);
        held.put(++lastId, lock);
        intent.putExtra("wakeful_intent_id", lastId);
    }

    public static synchronized void handle(Intent intent) {
        PowerManager.WakeLock lock = held.remove(intent.getIntExtra("wakeful_intent_id", 0));
        if (lock != null && lock.isHeld()) lock.release();
    }
}
