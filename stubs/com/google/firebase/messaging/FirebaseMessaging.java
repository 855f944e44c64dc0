// Stand-in for Firebase Cloud Messaging: FirebaseMessaging. The push service is not here, so the
// token comes from a registration computed on this device (SHA-256 of the device id, package and
// app version) and goes through the app's own token steps: TransportTask.then reads the
// registration bundle, MultiTaskCallback.then saves the record and announces NEW_TOKEN.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.bridge.MultiTaskCallback;
import app.bridge.TransportTask;
import platform.FirebaseAppInfo;
import prefs.PreferenceHolder;
import support.TokenRecord;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private static PreferenceHolder store;

    public final FirebaseAppInfo app;
    public final Context context;
    public final Metadata metadata;
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    FirebaseMessaging(FirebaseAppInfo app) {
        this.app = app;
        context = app.context;
        metadata = new Metadata(app.context);
    }

    /** The default app's instance; throws IllegalStateException when Firebase is not initialised. */
    public static synchronized FirebaseMessaging getInstance() {
        FirebaseAppInfo app = FirebaseAppInfo.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseMessaging(app);
        return instance;
    }

    /** The token store (one holder per preferences file; callers lock on it). */
    public static synchronized PreferenceHolder getStore(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        if (store == null || store.prefs != prefs) store = new PreferenceHolder(prefs);
        return store;
    }

    /** Registers (here, on the caller's thread: no network), then runs the token steps. */
    public Task<String> getToken() {
        String scope = context.getPackageName(); // the sender: this app
        // The default app's record key, as MultiTaskCallback.then writes it.
        TokenRecord previous = TokenRecord.parse(((SharedPreferences) getStore(context).prefs).getString("|T|" + scope + "|*", null));
        // then() ignores the kind of both steps.
        return Tasks.forResult(register(scope))
                .continueWith(Runnable::run, new TransportTask(0, null))
                .onSuccessTask(Runnable::run, new MultiTaskCallback(this, scope, previous, 0));
    }

    public void enqueueTaskWithDelaySeconds(Runnable task, long delaySeconds) {
        executor.schedule(task, delaySeconds, TimeUnit.SECONDS);
    }

    // The registration result: this device's id for (device, sender, app version).
    Bundle register(String scope) {
        Bundle result = new Bundle();
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((device + ":" + scope + ":" + metadata.getAppVersionCode()).getBytes(StandardCharsets.UTF_8));
            result.putString("registration_id", Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        } catch (NoSuchAlgorithmException e) {
            result.putString("error", "SERVICE_NOT_AVAILABLE");
        }
        return result;
    }

    /** The app's package metadata. */
    public static final class Metadata {
        public final Context context;

        Metadata(Context context) {
            this.context = context;
        }

        public String getAppVersionCode() {
            try {
                return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                return "0";
            }
        }
    }
}
