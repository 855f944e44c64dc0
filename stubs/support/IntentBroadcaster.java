// Stand-in for Firebase Cloud Messaging: the broadcast processor. It binds to the app's service
// that declares the com.google.firebase.MESSAGING_EVENT filter and hands it the intent (e.g.
// NEW_TOKEN) under a wake lock; once handled, the delivery (messaging.TaskHolder) completes
// (TransportTask kind 13) and the service is unbound.
package support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.List;

import app.bridge.TransportTask;
import messaging.TaskHolder;

public final class IntentBroadcaster {
    public final Context context;

    public IntentBroadcaster(Context context) {
        this.context = context;
    }

    public void broadcast(Intent intent) {
        Intent bind = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(bind, 0);
        if (services.isEmpty()) {
            Log.e("FirebaseMessaging", "No service for com.google.firebase.MESSAGING_EVENT");
            return;
        }
        bind.setClassName(context.getPackageName(), services.get(0).serviceInfo.name);
        messaging.IntentHandler.hold(context, intent);
        TaskHolder delivery = new TaskHolder();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (binder instanceof FirebaseMessagingService.LocalBinder) {
                    ((FirebaseMessagingService.LocalBinder) binder).service.process(intent)
                            .addOnCompleteListener(Runnable::run, new TransportTask(13, delivery));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        delivery.source.getTask().addOnCompleteListener(Runnable::run, task -> context.unbindService(connection));
        context.bindService(bind, connection, Context.BIND_AUTO_CREATE);
    }
}
