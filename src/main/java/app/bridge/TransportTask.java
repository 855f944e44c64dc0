/*
 * Callback object that implements several listener and worker interfaces at once; the
 * constructor's kind and untyped payload decide what each call does, and payload is cast to the
 * type that call expects. send posts a gzipped JSON event batch and turns the HTTP reply into a
 * BackendResponse, then pulls a registration token out of a result Bundle, and runDatabaseTask
 * runs one of four SQLite jobs on an event store. commitContent forwards keyboard-inserted content
 * to a view, and the Task listeners drive the splash screen or finish small completion jobs. A
 * kind or payload that doesn't match the method called fails with a ClassCastException.
 */
package app.bridge;

import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.view.inputmethod.InputConnectionCompat;

import com.telnenia.app.SplashActivity;
import com.telnenia.app.WelcomeActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import backend.BackendRequest;
import backend.BackendResponse;
import backend.TransportBackend;
import compat.InputConnectionInfo;
import compat.QuerySpec;
import components.Supplier;
import content.ContentCompat;
import content.ContentInfo;
import content.ContentInfoBuilder;
import content.ContentInfoLegacy;
import contentinfo.ContentInfoApi31;
import encoders.EncodingException;
import encoding.EncoderConfig;
import encoding.JsonEncoder;
import inputmethod.InputContentInfoImpl;
import messaging.IntentHandler;
import messaging.MetricsBuilder;
import messaging.TaskHolder;
import metrics.EventDropReason;
import metrics.MetricsSnapshot;
import provider.PreferenceHolder;
import requests.EventBatch;
import requests.ResponseParser;
import transport.TransportContext;
import scheduling.Flusher;
import scheduling.StoreHolder;
import eventstore.SqliteEventStore;
import sync.Transformer;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import util.TransportUtils;
import widget.CommitTarget;

// Callback shared by several components; kind selects the behaviour where one method serves several of them.
public final class TransportTask
        implements OnSuccessListener,
                Continuation,
        OnFailureListener,
        Transformer,
        Supplier,
        OnCompleteListener {
    /**
     * Selects the branch only in runDatabaseTask and onComplete; every other method ignores it.
     */
    public final int kind;
    /**
     * Its runtime type must match the method called: a TransportBackend for send, a
     * SqliteEventStore, StoreHolder or Flusher for the database jobs, a CommitTarget for
     * commitContent, a SplashActivity for onFailure, a SplashResultHandler for onSuccess.
     */
    public final Object payload;

    public TransportTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Performs one upload with a 30 s connect timeout and the backend's read timeout. After the
     * body is written, a 301, 302 or 307 returns the Location URL, any other non-200 returns the
     * bare status, and 200 parses the body for the wait before the next request.
     */
    public BackendResponse send(Object obj) throws IOException {
        BackendRequest request = (BackendRequest) obj;
        TransportBackend backend = (TransportBackend) payload;

        URL url = request.url;
        String tag = TransportUtils.tagFor("CctTransportBackend");
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Making request to: %s", url));
        }

        HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(backend.readTimeout);
        connection.setDoOutput(true);
        // With automatic redirects off, a 301, 302 or 307 reaches the status check below and its
        // Location header is handed back in the response instead of being followed.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/");
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = request.apiKey;
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }

        // Write the gzipped JSON body; connection and encoding failures become 500 and 400 responses.
        try (OutputStream output = connection.getOutputStream();
                GZIPOutputStream gzipOutputStream = new GZIPOutputStream(output)) {
            PreferenceHolder encoderHolder = backend.encoderHolder;
            EventBatch eventBatch = request.body;
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(gzipOutputStream));
            EncoderConfig encoderConfig = (EncoderConfig) encoderHolder.value;
            JsonEncoder jsonEncoder =
                    new JsonEncoder(
                            bufferedWriter,
                            encoderConfig.indent,
                            encoderConfig.lineSeparator,
                            encoderConfig.dateFormat,
                            encoderConfig.strict);
            jsonEncoder.encode(eventBatch);
            jsonEncoder.finish();
            jsonEncoder.writer.flush();
        } catch (ConnectException | UnknownHostException netEx) {
            TransportUtils.logError("CctTransportBackend", "Couldn't open connection, returning with 500", netEx);
            return new BackendResponse(500, null, 0L);
        } catch (EncodingException | IOException ioEx) {
            TransportUtils.logError("CctTransportBackend", "Couldn't encode request, returning with 400", ioEx);
            return new BackendResponse(400, null, 0L);
        }

        // getResponseCode sits outside the try, so an IOException while reading the status leaves
        // send as an exception instead of becoming a 400 response.
        int status = connection.getResponseCode();
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Status Code: %d", status));
        }

        TransportUtils.logFormat("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
        TransportUtils.logFormat("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"));
        // Example: 200 goes on to parse the body, 404 returns status 404 with no URL and wait 0,
        // and 307 skips both and returns the Location.
        if (status != 302 && status != 301 && status != 307) {
            if (status != 200) {
                return new BackendResponse(status, null, 0L);
            }

            try (InputStream input = connection.getInputStream()) {
                InputStream connectionInputStream;
                // The reply is unzipped only when the server sends Content-Encoding gzip; any
                // other value, or none, reads the raw stream.
                if ("gzip".equals(connection.getHeaderField("Content-Encoding"))) {
                    connectionInputStream = new GZIPInputStream(input);
                } else {
                    connectionInputStream = input;
                }

                // The inner try closes the wrapper (the GZIP stream or the raw one), and the outer
                // try then closes the connection stream beneath it.
                try (InputStream inputStream = connectionInputStream) {
                    // Only nextRequestWaitMs is kept from the parsed reply; it is returned with
                    // the 200 status and no redirect URL.
                    long waitMs = ResponseParser.parse(new BufferedReader(new InputStreamReader(inputStream))).nextRequestWaitMs;
                    return new BackendResponse(status, null, waitMs);
                }
            }
        }

        String locationHeader = connection.getHeaderField("Location");
        return new BackendResponse(status, new URL(locationHeader), 0L);
    }

    @Override
    public Object getPayload(MetricsBuilder what) {
        return payload;
    }

    // Returns the registration token from the result bundle or throws the reported error.
    @Override
    public Object then(Task finishedTask) throws IOException {
        // getResult rethrows an IOException the task failed with; a successful task whose bundle
        // is null is reported as SERVICE_NOT_AVAILABLE.
        Bundle resultBundle = (Bundle) ((Task<?>) finishedTask).getResult(IOException.class);
        if (resultBundle == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }

        String registrationId = resultBundle.getString("registration_id");
        // Lookup order is registration_id, then unregistered, and whichever is non-null first is
        // returned. With neither, an error of RST becomes INSTANCE_ID_RESET, any other error
        // string is thrown as given, and a bundle with none of the three keys is logged with a
        // stack trace and treated as SERVICE_NOT_AVAILABLE.
        if (registrationId == null) {
            registrationId = resultBundle.getString("unregistered");
            if (registrationId == null) {
                String error = resultBundle.getString("error");
                if ("RST".equals(error)) {
                    throw new IOException("INSTANCE_ID_RESET");
                }

                if (error != null) {
                    throw new IOException(error);
                }

                Log.w("FirebaseMessaging", "Unexpected response: " + resultBundle, new Throwable());
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
        }

        return registrationId;
    }

    @Override
    public Object runDatabaseTask() {
        switch (kind) {
        case 4: {
            SqliteEventStore store = (SqliteEventStore) payload;
            // Events stamped before now minus maxAgeMs expire; for example, with now at 1,000,000
            // ms and maxAgeMs 600,000 the cutoff is 400,000, so an event at 399,999 is removed and
            // one at 400,000 is kept.
            long cutoffMs = store.clock.millis() - store.config.maxAgeMs;

            SQLiteDatabase db = store.openDatabase();
            db.beginTransaction();

            int deletedRows;
            try {
                String cutoff = String.valueOf(cutoffMs);
                String[] args = new String[] {cutoff};

                // Counting per transport uses the same cutoff and transaction as the delete below,
                // so the drops recorded as MESSAGE_TOO_OLD cover the rows that are deleted.
                Cursor rs = db.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ?" + " GROUP BY transport_name", args);

                try {
                    while (rs.moveToNext()) {
                        int count = rs.getInt(0);
                        String transport = rs.getString(1);
                        store.recordDrop(count, EventDropReason.MESSAGE_TOO_OLD, transport);
                    }
                } finally {
                    rs.close();
                }

                deletedRows = db.delete("events", "timestamp_ms < ?", args);
                // Without this call, endTransaction rolls back both the drop records and the
                // delete.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Returns the deleted row count, boxed as an Integer.
            return deletedRows;
        }
        case 5: {
            SqliteEventStore store = (SqliteEventStore) ((StoreHolder) payload).store;
            SQLiteDatabase db = store.openDatabase();
            db.beginTransaction();

            try {
                // Clearing the drop counters and stamping the upload time share one transaction,
                // so either both are committed or neither is.
                db.compileStatement("DELETE FROM log_event_dropped").execute();
                db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.millis()).execute();
                db.setTransactionSuccessful();
                return null;
            } finally {
                db.endTransaction();
            }
        }
        case 3: {
            SqliteEventStore store = (SqliteEventStore) payload;
            // The builder starts with no window or global metrics, an empty source list and an
            // empty namespace. withCursor passes the rows of log_event_dropped to a
            // MultiTaskCallback built with this builder and an empty map, and its result is
            // returned as the snapshot.
            MetricsBuilder metricsBuilder = new MetricsBuilder();
            metricsBuilder.window = null;
            metricsBuilder.sourceMetrics = new ArrayList<>();
            metricsBuilder.globalMetrics = null;
            metricsBuilder.appNamespace = "";
            HashMap metricsBySource = new HashMap<>();
            SQLiteDatabase db = store.openDatabase();
            db.beginTransaction();

            MetricsSnapshot snapshot;
            try {
                snapshot = (MetricsSnapshot) SqliteEventStore.withCursor(
                        db.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]),
                        new MultiTaskCallback(store, metricsBySource, metricsBuilder, 4));
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            return snapshot;
        }
        default: {
            // Every kind other than 3, 4 and 5 lands here: each transport context the store
            // returns for QuerySpec(2) is passed to the scheduler with the arguments 1 and false,
            // and nothing is returned.
            Flusher flusher = (Flusher) payload;
            Iterable dirtyTransports = (Iterable) ((SqliteEventStore) flusher.store).query(new QuerySpec(2));

            for (Object candidate : dirtyTransports) {
                TransportContext transportContext = (TransportContext) candidate;
                flusher.scheduler.schedule(transportContext, 1, false);
            }

            return null;
        }
        }
    }

    // Turns committed IME content into a content info and hands it to the target view.
    public boolean commitContent(InputConnectionInfo inputConnectionInfo, int commitFlags, Bundle opts) {
        // On API 25 and later, when the keyboard grants read permission, that permission is
        // requested first, and a failure refuses the content by returning false. The framework
        // content info is then put into a new extras Bundle copied from opts, so the caller's
        // bundle is not changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && (commitFlags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                ((InputContentInfoImpl) inputConnectionInfo.inputContentInfo).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }

            Parcelable parcelable = (Parcelable) ((InputContentInfoImpl) inputConnectionInfo.inputContentInfo).getContentInfo();
            Bundle extras;
            if (opts == null) {
                extras = new Bundle();
            } else {
                extras = new Bundle(opts);
            }

            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
            opts = extras;
        }

        InputContentInfoImpl inputContentInfo = (InputContentInfoImpl) inputConnectionInfo.inputContentInfo;
        // The content URI becomes a one-item ClipData under the keyboard's description, and both
        // builder variants get source 2.
        ClipData clip = new ClipData(inputContentInfo.getDescription(), new ClipData.Item(inputContentInfo.getContentUri()));
        ContentInfoBuilder builder;
        // API 31 and later use the platform-backed builder; older versions set the legacy
        // builder's fields directly.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new ContentInfoApi31(clip, 2);
        } else {
            ContentInfoLegacy legacy = new ContentInfoLegacy();
            builder = legacy;
            legacy.clip = clip;
            legacy.source = 2;
        }

        builder.setLinkUri(inputContentInfo.getLinkUri());
        builder.setExtras(opts);
        ContentInfo payload = builder.build();
        // A null result from onCommitContent is reported as true, and any other result as false.
        return ContentCompat.onCommitContent((CommitTarget) this.payload, payload) == null;
    }

    @Override
    public void onFailure(Exception e) {
        // Any failure of the watched task sends the splash screen on to WelcomeActivity with a
        // fade and finishes the splash activity.
        SplashActivity splashActivity = (SplashActivity) payload;
        splashActivity.startActivity(new Intent(splashActivity, WelcomeActivity.class));
        splashActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        splashActivity.finish();
    }

    @Override
    public void onSuccess(Object result) {
        ((SplashResultHandler) payload).handle(result);
    }

    @Override
    public void onComplete(Task task) {
        // Runs whether the task succeeded or failed: kind 12 hands the Intent on, 13 completes the
        // holder's source with null, and 0 stores has_rated. Any other kind cancels the
        // ScheduledFuture without interrupting it if it is already running.
        switch (kind) {
        case 12:
            IntentHandler.handle((Intent) payload);
            break;
        case 13:
            ((TaskHolder) payload).source.setResult(null);
            break;
        case 0: {
            ((SharedPreferences) payload).edit().putBoolean("has_rated", true).apply();
            break;
        }
        default:
            ((ScheduledFuture) payload).cancel(false);
            break;
        }
    }
}
