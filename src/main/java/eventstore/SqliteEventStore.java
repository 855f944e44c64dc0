package eventstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Base64;

import java.util.ArrayList;
import java.util.function.Supplier;

import encoding.PayloadEncoding;
import guard.EventStoreExecutor;
import guard.Transformer;
import metrics.EventDropReason;
import priority.PriorityMapper;
import store.MetricsStore;
import store.StoreHandle;
import transport.TransportContext;

/**
 * The transport event store on SQLite: events (inline or chunked into event_payloads), their
 * metadata, transport contexts and drop counters. TransportTask knows it as store.SqliteEventStore,
 * so the members it names (openDatabase, query, clock.millis) stand beside getDatabase, execute, now.
 */
public final class SqliteEventStore extends SQLiteOpenHelper implements EventStoreExecutor, StoreHandle, MetricsStore {

    public static final PayloadEncoding DEFAULT_ENCODING = new PayloadEncoding("proto");

    public final Clock clock;
    public final StoreConfig config;
    /** Gives the app namespace (package name) reported with the metrics. */
    public final Supplier<String> sessionIdSupplier;

    public SqliteEventStore(Context context, Clock clock, StoreConfig config, Supplier<String> sessionIdSupplier) {
        super(context, "transport_events.db", null, 1);
        this.clock = clock;
        this.config = config;
        this.sessionIdSupplier = sessionIdSupplier;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // Purging an event removes its chunks and metadata with it.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL,"
                + " priority INTEGER NOT NULL, next_request_ms INTEGER NOT NULL, extras TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL"
                + " REFERENCES transport_contexts(_id) ON DELETE CASCADE, transport_name TEXT NOT NULL,"
                + " timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL, payload BLOB NOT NULL, code INTEGER,"
                + " num_attempts INTEGER NOT NULL, payload_encoding TEXT, inline BOOLEAN NOT NULL DEFAULT 1)");
        db.execSQL("CREATE TABLE event_payloads (event_id INTEGER NOT NULL REFERENCES events(_id) ON DELETE CASCADE,"
                + " sequence_num INTEGER NOT NULL, bytes BLOB NOT NULL, PRIMARY KEY (event_id, sequence_num))");
        db.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL"
                + " REFERENCES events(_id) ON DELETE CASCADE, name TEXT NOT NULL, value TEXT NOT NULL)");
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL,"
                + " events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))");
        // One row: when the drop counters were last reported.
        db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER NOT NULL)");
        db.execSQL("INSERT INTO global_log_event_state VALUES (?)", new Object[]{clock.now()});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    public SQLiteDatabase openDatabase() {
        return getWritableDatabase();
    }

    /** Runs fn on the database in one transaction. */
    public Object execute(Callable fn) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            Object result = fn.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    public Object query(Callable fn) {
        return execute(fn);
    }

    /** Runs a critical section (MultiTaskCallback.execute, TransportTask.runDatabaseTask) in one transaction. */
    public Object schedule(Transformer section) {
        return execute(db -> section.execute());
    }

    /** Hands the cursor to fn and closes it afterwards. */
    public static Object withCursor(Cursor cursor, Callable fn) {
        try {
            return fn.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    /** The row id of a stored context with the same backend, priority and extras, or null. */
    public static Long findContextId(SQLiteDatabase db, TransportContext context) {
        ArrayList<String> args = new ArrayList<>();
        args.add(context.backendName);
        args.add(String.valueOf(PriorityMapper.toValue(context.priority)));
        String extras = "extras IS NULL";
        if (context.extras != null) {
            extras = "extras = ?";
            args.add(Base64.encodeToString(context.extras, 0));
        }
        Cursor cursor = db.query("transport_contexts", new String[]{"_id"}, "backend_name = ? AND priority = ? AND " + extras,
                args.toArray(new String[0]), null, null, null);
        try {
            return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }

    /** Adds count to the drop counter of this log source and reason (the reason's code is its ordinal). */
    public void recordDrop(long count, EventDropReason reason, String logSource) {
        SQLiteDatabase db = getDatabase();
        SQLiteStatement update = db.compileStatement(
                "UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?");
        update.bindLong(1, count);
        update.bindString(2, logSource);
        update.bindLong(3, reason.ordinal());
        if (update.executeUpdateDelete() == 0) {
            ContentValues values = new ContentValues();
            values.put("log_source", logSource);
            values.put("reason", reason.ordinal());
            values.put("events_dropped_count", count);
            db.insert("log_event_dropped", null, values);
        }
    }
}
