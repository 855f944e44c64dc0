// Stand-in for Firebase Cloud Messaging: FirebaseMessagingService. Intents come by a start or
// through its binder (support.IntentBroadcaster). Each is handled off the main thread
// (BridgeRunnable's intent branch): MESSAGING_EVENT reaches onMessageReceived as a RemoteMessage,
// NEW_TOKEN reaches onNewToken; then its wakeful hold is completed (TransportTask kind 12).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.bridge.BridgeRunnable;
import app.bridge.TransportTask;
import support.IntentHandler;

public class FirebaseMessagingService extends Service implements IntentHandler {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    /** Handles the intent on the executor; the task ends once it was handled. */
    public Task<Void> process(Intent intent) {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.getTask().addOnCompleteListener(Runnable::run, new TransportTask(12, intent));
        executor.execute(new BridgeRunnable(this, intent, done, 4));
        return done.getTask();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        process(intent).addOnCompleteListener(Runnable::run, task -> stopSelf(startId));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void handle(Intent intent) {
        if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    /** The in-app binder: the service itself. */
    public final class LocalBinder extends Binder {
        public final FirebaseMessagingService service = FirebaseMessagingService.this;
    }
}
