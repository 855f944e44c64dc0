/*
 * Exercises SqliteEventStore through the scheduling path. send builds an EventScheduler over the
 * store and runs a BridgeRunnable that stores one event, while the lambda records each scheduling
 * call in scheduled. Events read back through withCursor with a MultiTaskCallback. TransportTask
 * runs the store's metric snapshot, purge, counter reset and flush, and row counts query the
 * tables directly. The store's clock returns the field now, so a test moves time by assigning it.
 */
package eventstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.bridge.BridgeRunnable;
import app.bridge.MultiTaskCallback;
import app.bridge.TransportTask;
import backend.TransportBackend;
import encoding.PayloadEncoding;
import metrics.EventDropGroup;
import metrics.EventDropReason;
import metrics.LogEventDropped;
import metrics.MetricsSnapshot;
import priority.PriorityMapper;
import scheduling.EventScheduler;
import scheduling.Flusher;
import scheduling.StoreHolder;
import transport.EventData;
import transport.EventPayload;
import transport.TransportContext;

// C1: events scheduled through BridgeRunnable kind 2 are stored, load back, purge, count and reset.
@RunWith(RobolectricTestRunner.class)
public class SqliteEventStoreTest {
    /**
     * Milliseconds returned by the store's clock lambda; tests assign it to move time.
     */
    long now = 1_000_000L;
    final List<TransportContext> scheduled = new ArrayList<>();
    /**
     * One transport context for every event, so the store keeps a single transport_contexts row.
     */
    final TransportContext ctx = new TransportContext("cct", PriorityMapper.Priority.HIGHEST, new byte[]{1, 2});

    SqliteEventStore store(long maxBytes) {
        // chunks of 4 bytes, events older than 600 s expire
        return new SqliteEventStore(RuntimeEnvironment.getApplication(), () -> now,
                new StoreConfig(maxBytes, 4, 600_000L), () -> "com.telnenia.app");
    }

    /**
     * Each call builds a new scheduler with backend cct; the lambda records every context
     * scheduled for upload.
     */
    void send(SqliteEventStore store, String name, String payload, long timestampMs) {
        EventScheduler scheduler = new EventScheduler(Collections.singletonMap("cct", new TransportBackend(1000, null)),
                store, store, (context, attempt, force) -> scheduled.add(context));
        new BridgeRunnable(scheduler, ctx, null, new EventData(name, new EventPayload(new PayloadEncoding("json"),
                payload.getBytes()), timestampMs, 5L, 7, Collections.singletonMap("k", "v"))).run();
    }

    List<PersistedEvent> load(SqliteEventStore store) {
        ArrayList<PersistedEvent> events = new ArrayList<>();
        // Rows come back in insertion order by _id, so index 0 is the first event sent.
        SqliteEventStore.withCursor(store.getDatabase().rawQuery("SELECT _id, transport_name, timestamp_ms, uptime_ms,"
                + " payload_encoding, payload, code, inline FROM events ORDER BY _id", null), new MultiTaskCallback(store, events, ctx, 2));
        return events;
    }

    long rows(SqliteEventStore store, String table) {
        return DatabaseUtils.queryNumEntries(store.getDatabase(), table);
    }

    List drops(SqliteEventStore store, String source) {
        // This snapshot's groups are searched by log source to find that source's drops.
        MetricsSnapshot snapshot = (MetricsSnapshot) new TransportTask(3, store).runDatabaseTask();
        assertEquals("com.telnenia.app", snapshot.appNamespace);
        for (Object group : snapshot.groups) {
            if (((EventDropGroup) group).logSource.equals(source)) return ((EventDropGroup) group).drops;
        }
        // Empty when the source has no drop group.
        return Collections.emptyList();
    }

    @Test
    public void scheduledEventsAreStoredAndLoadBack() {
        SqliteEventStore store = store(10_000_000L);
        // 4 bytes fit one chunk and are stored inline. The 10 bytes below are split into chunks of
        // 4, 4 and 2, which gives the 3 payload rows.
        send(store, "inline", "abcd", now);
        send(store, "chunked", "0123456789", now);
        List<PersistedEvent> events = load(store);
        assertEquals("abcd", new String(events.get(0).event.payload.bytes));
        assertEquals("0123456789", new String(events.get(1).event.payload.bytes));
        assertEquals("json", events.get(1).event.payload.encoding.name);
        assertEquals(Integer.valueOf(7), events.get(1).event.code);
        assertEquals(3, rows(store, "event_payloads"));
        // Both events share ctx, so there is one context row.
        assertEquals(1, rows(store, "transport_contexts"));
        // "k" plus the backend's four device details, for each event
        assertEquals(10, rows(store, "event_metadata"));
        // Each stored event scheduled its context once.
        assertEquals(Arrays.asList(ctx, ctx), scheduled);
    }

    @Test
    public void fullStoreDropsAndCountsEvents() {
        // A 1-byte limit leaves no room, so both events are dropped and counted as CACHE_FULL
        // under source x, yet both are still scheduled.
        SqliteEventStore store = store(1L);
        send(store, "x", "a", now);
        send(store, "x", "b", now);
        assertEquals(0, rows(store, "events"));
        LogEventDropped drop = (LogEventDropped) drops(store, "x").get(0);
        assertEquals(2L, drop.count);
        assertEquals(EventDropReason.CACHE_FULL, drop.reason);
        assertEquals(2, scheduled.size());
    }

    @Test
    public void oldEventsArePurgedCountedAndCountersReset() {
        SqliteEventStore store = store(10_000_000L);
        // Stored at 100,000 ms while now is 1,000,000 ms, so it is 900 s old, past the 600 s
        // expiry; the new event is 0 s old.
        send(store, "old", "0123456789", 100_000L);
        send(store, "new", "a", now);
        scheduled.clear();
        // The flush schedules the stored context once, with its extras intact.
        new TransportTask(9, new Flusher(store, (context, attempt, force) -> scheduled.add(context))).runDatabaseTask();
        assertEquals(1, scheduled.size());
        assertArrayEquals(ctx.extras, scheduled.get(0).extras);

        // The purge reports 1 removed event, the old one. Its three payload chunks go with it, and
        // event_payloads ends empty because the remaining one-byte event is inline.
        assertEquals(1, store.schedule(new TransportTask(4, store)));
        assertEquals("new", load(store).get(0).event.transportName);
        assertEquals(1, rows(store, "events"));
        assertEquals(0, rows(store, "event_payloads"));
        assertEquals(EventDropReason.MESSAGE_TOO_OLD, ((LogEventDropped) drops(store, "old").get(0)).reason);

        // A reset at a later time clears the drop counts and starts the metric window at the new
        // now.
        now = 2_000_000L;
        new TransportTask(5, new StoreHolder(store)).runDatabaseTask();
        assertEquals(0, rows(store, "log_event_dropped"));
        assertEquals(now, ((MetricsSnapshot) new TransportTask(3, store).runDatabaseTask()).window.startMs);
    }
}
