/*
 * Gathers callbacks for the messaging token, the SQLite event store and the in-app review flow
 * into one class, whose kind and three untyped fields decide the work. then saves a fetched
 * messaging token and broadcasts it when it changed. apply does the store's row work: it reads
 * event rows (kind 2), inserts one event (kind 3) or summarises dropped-event counts into a
 * metrics snapshot (other kinds). execute inserts an event through a kind 3 instance and asks the
 * scheduler to upload, and onComplete starts the review dialog once review info has loaded. What
 * owner, payload and extra hold differs per method.
 */
package app.bridge;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.telnenia.app.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import checks.Preconditions;
import encoding.PayloadEncoding;
import events.EventRecord;
import eventstore.Callable;
import eventstore.PersistedEvent;
import eventstore.SqliteEventStore;
import eventstore.StoreConfig;
import guard.Transformer;
import metrics.EventDropGroup;
import metrics.EventDropReason;
import metrics.GlobalMetrics;
import metrics.LogEventDropped;
import metrics.MetricsSnapshot;
import metrics.TimeWindow;
import metrics.WindowWrapper;
import platform.FirebaseAppInfo;
import prefs.PreferenceHolder;
import priority.PriorityMapper;
import review.ReviewFlowState;
import review.ReviewInfo;
import review.ReviewManager;
import review.ReviewResultReceiver;
import scheduling.EventScheduler;
import support.IntentBroadcaster;
import messaging.MetricsBuilder;
import support.TokenRecord;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.TaskCompletionSource;
import transport.EventData;
import transport.EventPayload;
import transport.TransportContext;
import util.Tasks;

/**
 * Shared callback whose work is chosen by kind: saving a fresh messaging token,
 * reading and writing the event store, persisting an event, and following up
 * on a loaded review flow.
 */
public final class MultiTaskCallback implements OnCompleteListener, Transformer, Callable, SuccessContinuation {

    public final int kind;
    /**
     * Each method casts owner, payload and extra to its own types, so the meaning of each slot
     * depends on which method and kind use the instance.
     */
    public final Object owner;
    public final Object payload;
    public final Object extra;

    public MultiTaskCallback(Object owner, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public Task then(Object tokenObj) {
        FirebaseMessaging fm = (FirebaseMessaging) owner;
        String scope = (String) payload;
        TokenRecord previous = (TokenRecord) extra;
        String token = (String) tokenObj;
        PreferenceHolder store = FirebaseMessaging.getStore(fm.context);
        FirebaseAppInfo appInfo = fm.app;
        appInfo.checkNotDeleted();
        // Uses an empty key prefix for the default app and the app's persistence key otherwise, so
        // each app keeps its own entry; the default app with scope S writes key |T|S|*.
        String appId = "[DEFAULT]".equals(appInfo.name) ? "" : appInfo.getPersistenceKey();
        String authorizedEntity = fm.metadata.getAppVersionCode();
        // Writing under the store's monitor keeps concurrent token saves to the same preferences
        // from interleaving.
        synchronized (store) {
            // The record holds the token, the app version code and the current time; if create
            // returns null, nothing is saved.
            String record = TokenRecord.create(token, authorizedEntity, System.currentTimeMillis());
            if (record != null) {
                SharedPreferences.Editor editor = ((SharedPreferences) store.prefs).edit();
                editor.putString(appId + "|T|" + scope + "|*", record);
                // commit writes synchronously, so the record is on disk before the broadcast
                // below.
                editor.commit();
            }
        }
        // Broadcasts only when there was no earlier record or the token differs; a refresh that
        // returns the same token saves a new timestamp but broadcasts nothing.
        boolean unchanged = previous != null && token.equals(previous.token);
        if (!unchanged) {
            appInfo.checkNotDeleted();
            // Only the default app sends the NEW_TOKEN broadcast.
            if ("[DEFAULT]".equals(appInfo.name)) {
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    appInfo.checkNotDeleted();
                    Log.d("FirebaseMessaging", "Invoking onNewToken for app: " + appInfo.name);
                }
                Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN");
                intent.putExtra("token", token);
                new IntentBroadcaster(fm.context).broadcast(intent);
            }
        }
        // Returns an already-completed task, so chained continuations receive the token.
        return Tasks.forResult(token);
    }

    @Override
    public Object apply(Object input) {
        EventDropReason cacheFull = EventDropReason.CACHE_FULL;
        Object extraObj = this.extra;
        Object payloadObj = this.payload;
        Object ownerObj = owner;
        switch (kind) {
            case 2: {
                // rows of the events table: rebuild each event and collect it with its context
                Cursor cursor = (Cursor) input;
                SqliteEventStore store = (SqliteEventStore) ownerObj;
                while (cursor.moveToNext()) {
                    // Columns are read by position: 0 id, 1 transport name, 2 timestamp, 3 uptime,
                    // 4 encoding, 5 inline payload, 6 code, 7 inline flag. The query feeding this
                    // cursor must select them in that order.
                    long eventId = cursor.getLong(0);
                    boolean inline = cursor.getInt(7) != 0;
                    EventRecord record = new EventRecord();
                    record.metadata = new HashMap<>();
                    String transportName = cursor.getString(1);
                    if (transportName == null) {
                        throw new NullPointerException("Null transportName");
                    }
                    record.transportName = transportName;
                    record.timestampMs = cursor.getLong(2);
                    record.uptimeMs = cursor.getLong(3);
                    if (inline) {
                        String encodingName = cursor.getString(4);
                        // A null encoding column falls back to the store's default encoding.
                        PayloadEncoding encoding = encodingName == null ? SqliteEventStore.DEFAULT_ENCODING : new PayloadEncoding(encodingName);
                        byte[] blob = cursor.getBlob(5);
                        record.payload = new EventPayload(encoding, blob);
                    } else {
                        String encodingName = cursor.getString(4);
                        PayloadEncoding encoding = encodingName == null ? SqliteEventStore.DEFAULT_ENCODING : new PayloadEncoding(encodingName);
                        // Non-inline payloads are rebuilt from event_payloads rows ordered by
                        // sequence_num; chunks of 3 and 2 bytes join into one 5-byte payload.
                        Cursor chunkCursor = store.getDatabase()
                                .query("event_payloads", new String[]{"bytes"}, "event_id = ?",
                                new String[]{String.valueOf(eventId)}, null, null, "sequence_num");
                        byte[] bytes;
                        try {
                            ArrayList chunks = new ArrayList<>();
                            int totalSize = 0;
                            while (chunkCursor.moveToNext()) {
                                byte[] chunk = chunkCursor.getBlob(0);
                                chunks.add(chunk);
                                totalSize += chunk.length;
                            }
                            // The first pass sums the sizes so the second can copy into one array
                            // of exact length.
                            bytes = new byte[totalSize];
                            int offset = 0;
                            for (int index = 0; index < chunks.size(); index++) {
                                byte[] chunk = (byte[]) chunks.get(index);
                                System.arraycopy(chunk, 0, bytes, offset, chunk.length);
                                offset += chunk.length;
                            }
                        } finally {
                            // The chunk cursor is closed even if reading or copying fails.
                            chunkCursor.close();
                        }
                        record.payload = new EventPayload(encoding, bytes);
                    }
                    // code is nullable, and it stays unset on the record when the column is null.
                    if (!cursor.isNull(6)) {
                        record.code = cursor.getInt(6);
                    }
                    EventData eventData = record.build();
                    TransportContext transportContext = (TransportContext) extraObj;
                    // Every row is paired with the same context from extra and added to the list
                    // in payload; the method returns null because results go through that list.
                    PersistedEvent event = new PersistedEvent(eventId, transportContext, eventData);
                    ((ArrayList) payloadObj).add(event);
                }
                return null;
            }
            case 3: {
                // insert one event; payloads above the chunk size go to event_payloads in pieces
                SQLiteDatabase database = (SQLiteDatabase) input;
                SqliteEventStore store = (SqliteEventStore) ownerObj;
                // The database size is page_size times page_count; 100 pages of 4096 bytes give
                // 409600 bytes.
                long pageCount = store.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long dbSize = store.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                StoreConfig config = store.config;
                long maxStorageBytes = config.maxStorageBytes;
                EventData eventData = (EventData) payloadObj;
                String transportName = eventData.transportName;
                Long result;
                // At or above the storage limit, the event is counted as a CACHE_FULL drop and
                // nothing is inserted, with -1 returned in place of a row id.
                if (dbSize >= maxStorageBytes) {
                    store.recordDrop(1L, cacheFull, transportName);
                    result = -1L;
                } else {
                    TransportContext transportContext = (TransportContext) extraObj;
                    // An existing context row is reused; otherwise one is inserted with
                    // next_request_ms 0 and its extras Base64-encoded when present.
                    Long existingId = SqliteEventStore.findContextId(database, transportContext);
                    long contextId;
                    if (existingId != null) {
                        contextId = existingId;
                    } else {
                        ContentValues contextValues = new ContentValues();
                        contextValues.put("backend_name", transportContext.backendName);
                        contextValues.put("priority", Integer.valueOf(PriorityMapper.toValue(transportContext.priority)));
                        contextValues.put("next_request_ms", Integer.valueOf(0));
                        byte[] extras = transportContext.extras;
                        if (extras != null) {
                            contextValues.put("extras", Base64.encodeToString(extras, Base64.DEFAULT));
                        }
                        contextId = database.insert("transport_contexts", null, contextValues);
                    }
                    EventPayload eventPayload = eventData.payload;
                    byte[] bytes = eventPayload.bytes;
                    int maxChunkSize = config.maxChunkSize;
                    // A payload no larger than the chunk size is stored inline in the events row.
                    boolean inline = bytes.length <= maxChunkSize;
                    ContentValues values = new ContentValues();
                    values.put("context_id", Long.valueOf(contextId));
                    values.put("transport_name", transportName);
                    values.put("timestamp_ms", Long.valueOf(eventData.timestampMs));
                    values.put("uptime_ms", Long.valueOf(eventData.uptimeMs));
                    values.put("payload_encoding", eventPayload.encoding.name);
                    values.put("code", eventData.code);
                    values.put("num_attempts", Integer.valueOf(0));
                    values.put("inline", Boolean.valueOf(inline));
                    // Non-inline rows keep an empty payload, and the real bytes go to
                    // event_payloads below.
                    values.put("payload", inline ? bytes : new byte[0]);
                    long insertedRow = database.insert("events", null, values);
                    if (!inline) {
                        // With 2500 bytes and a chunk size of 1000 this gives 3 chunks, covering
                        // bytes 0 to 1000, 1000 to 2000 and 2000 to 2500, with sequence numbers 1
                        // to 3. Kind 2 reads them back in that order.
                        int chunkCount = (int) Math.ceil((double) bytes.length / maxChunkSize);
                        for (int sequence = 1; sequence <= chunkCount; sequence++) {
                            byte[] chunk = Arrays.copyOfRange(bytes, (sequence - 1) * maxChunkSize, Math.min(sequence * maxChunkSize, bytes.length));
                            ContentValues chunkValues = new ContentValues();
                            chunkValues.put("event_id", Long.valueOf(insertedRow));
                            chunkValues.put("sequence_num", Integer.valueOf(sequence));
                            chunkValues.put("bytes", chunk);
                            database.insert("event_payloads", null, chunkValues);
                        }
                    }
                    // Each metadata entry becomes its own event_metadata row linked to the new
                    // event id.
                    for (Iterator iterator = Collections.unmodifiableMap(eventData.metadata).entrySet().iterator(); iterator.hasNext();) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        ContentValues values1 = new ContentValues();
                        values1.put("event_id", Long.valueOf(insertedRow));
                        values1.put("name", (String) entry.getKey());
                        values1.put("value", (String) entry.getValue());
                        database.insert("event_metadata", null, values1);
                    }
                    // On success the new events row id is returned.
                    result = insertedRow;
                }
                return result;
            }
            default: {
                // dropped-event counts per log source, plus global and storage metrics
                Cursor cursor = (Cursor) input;
                SqliteEventStore store = (SqliteEventStore) ownerObj;
                // The caller supplies this map from log source to its list of drop entries.
                HashMap typeLabelMap = (HashMap) payloadObj;
                while (cursor.moveToNext()) {
                    // Columns are 0 log source, 1 reason code and 2 dropped count.
                    String type = cursor.getString(0);
                    int reasonCode = cursor.getInt(1);
                    EventDropReason reason = EventDropReason.REASON_UNKNOWN;
                    // Codes 1 to 6 map to fixed reasons, while 0 and any unknown code become
                    // REASON_UNKNOWN; an unknown code is also logged.
                    if (reasonCode != 0) {
                        if (reasonCode == 1) {
                            reason = EventDropReason.MESSAGE_TOO_OLD;
                        } else if (reasonCode == 2) {
                            reason = cacheFull;
                        } else if (reasonCode == 3) {
                            reason = EventDropReason.PAYLOAD_TOO_BIG;
                        } else if (reasonCode == 4) {
                            reason = EventDropReason.MAX_RETRIES_REACHED;
                        } else if (reasonCode == 5) {
                            reason = EventDropReason.INVALID_PAYLOD;
                        } else if (reasonCode == 6) {
                            reason = EventDropReason.SERVER_ERROR;
                        } else {
                            Tasks.logWarning("SQLiteEventStore",
                                    "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN",
                                    reasonCode);
                        }
                    }
                    long eventCount = cursor.getLong(2);
                    // A source's first row creates its list, so a source seen with two reasons
                    // ends up with two entries.
                    if (!typeLabelMap.containsKey(type)) {
                        typeLabelMap.put(type, new ArrayList<>());
                    }
                    ((List) typeLabelMap.get(type)).add(new LogEventDropped(eventCount, reason));
                }
                MetricsBuilder metricsBuilder = (MetricsBuilder) extraObj;
                // Groups are appended to sourceMetrics in HashMap iteration order, which is not
                // defined.
                for (Iterator iterator = typeLabelMap.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String key = (String) entry.getKey();
                    List drops = Collections.unmodifiableList((List) entry.getValue());
                    EventDropGroup group = new EventDropGroup(key, drops);
                    ((ArrayList) metricsBuilder.sourceMetrics).add(group);
                }
                long currentTimestamp = store.clock.now();
                SQLiteDatabase database = store.getDatabase();
                // Reads the last upload time inside a transaction, which is marked successful only
                // if the read completes.
                database.beginTransaction();
                GlobalMetrics globalMetrics;
                try {
                    Cursor rawQuery = database.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1",
                            new String[0]);
                    try {
                        // The single state row supplies the window's start, and the current clock
                        // time is its end.
                        rawQuery.moveToNext();
                        long lastUploadMs = rawQuery.getLong(0);
                        globalMetrics = new GlobalMetrics(lastUploadMs, currentTimestamp);
                    } finally {
                        rawQuery.close();
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                metricsBuilder.window = globalMetrics;
                long pageCount = store.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long dbSize = store.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                // The storage limit reported here comes from the default config, not from this
                // store's config.
                long maxStorageBytes = StoreConfig.DEFAULT.maxStorageBytes;
                TimeWindow timeWindow = new TimeWindow(dbSize, maxStorageBytes);
                metricsBuilder.globalMetrics = new WindowWrapper(timeWindow);
                // The namespace is taken from the store's supplier each time a snapshot is built.
                metricsBuilder.appNamespace = (String) store.sessionIdSupplier.get();
                return new MetricsSnapshot((GlobalMetrics) metricsBuilder.window, Collections.unmodifiableList((ArrayList) metricsBuilder.sourceMetrics),
                        (WindowWrapper) metricsBuilder.globalMetrics, (String) metricsBuilder.appNamespace);
            }
        }
    }

    @Override
    public Object execute() {
        // Runs as the store's scheduled work, with owner as the scheduler, payload as the context
        // and extra as the prepared event.
        EventScheduler eventScheduler = (EventScheduler) this.owner;
        SqliteEventStore store = (SqliteEventStore) eventScheduler.store;
        TransportContext transportContext = (TransportContext) this.payload;
        EventData eventData = (EventData) this.extra;
        String logTag = Tasks.logTag("SQLiteEventStore");
        if (Log.isLoggable(logTag, Log.DEBUG)) {
            Log.d(logTag, "Storing event with priority=" + transportContext.priority + ", name=" + eventData.transportName + " for destination " + transportContext.backendName);
        }
        // Inserts through a kind 3 instance, then asks the scheduler to plan an upload for this
        // context.
        store.execute(new MultiTaskCallback(store, eventData, transportContext, 3));
        eventScheduler.scheduler.schedule(transportContext, 1, false);
        // The return value is not used, so null is returned.
        return null;
    }

    @Override
    public void onComplete(Task reviewInfoTask) {
        Preconditions.checkNotNullParameter(reviewInfoTask, "task");
        // A failed review-info task is ignored, and no follow-up listener is added.
        if (reviewInfoTask.isSuccessful()) {
            ReviewFlowState state = (ReviewFlowState) reviewInfoTask.getResult();
            ReviewManager manager = (ReviewManager) this.owner;
            ReviewInfo info = (ReviewInfo) state;
            Task flowTask;
            // If the review was already shown, an already-completed task is used and no dialog
            // starts.
            if (info.alreadyShown) {
                flowTask = Tasks.forResult(null);
            } else {
                Activity activity = (MainActivity) this.payload;
                // The wrapper activity gets the confirmation intent, the current system UI
                // visibility flags and a result receiver that completes the task through the
                // manager's handler.
                Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                intent.putExtra("confirmation_intent", info.confirmationIntent);
                intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
                intent.putExtra("result_receiver", new ReviewResultReceiver(manager.handler, taskCompletionSource));
                activity.startActivity(intent);
                // This task completes when the receiver reports back from the dialog.
                flowTask = taskCompletionSource.getTask();
            }
            Preconditions.checkNotNullExpressionValue(flowTask, "launchReviewFlow(...)");
            // The follow-up TransportTask (mode 0, preferences from extra) runs once the flow task
            // completes, whether or not the dialog was shown.
            flowTask.addOnCompleteListener(new TransportTask(0, (SharedPreferences) this.extra));
        }
    }
}
