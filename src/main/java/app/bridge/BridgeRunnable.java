/*
 * Runs one of five jobs picked by kind, with the three untyped fields holding that job's inputs.
 * Kind 0 calls a page JavaScript function with JSON, kind 1 shares text or an image to a fixed
 * messaging app, and kind 2 looks up a transport backend and hands the event to the store for
 * persisting. Kind 3 loads the emoji font, and any other kind runs an intent handler and then
 * completes a task. Because first, second and third change type per kind, a constructor call that
 * does not match its kind only fails with a ClassCastException when run executes.
 */
package app.bridge;

import backends.TransportFactory;
import backend.TransportBackend;
import checks.Preconditions;
import emoji.EmojiCompatState;
import emoji.EmojiInitTask;
import emoji.EmojiLoadCallback;
import emoji.FontRequestHolder;
import emoji.FontResult;
import eventstore.SqliteEventStore;
import guard.EventStoreExecutor;
import platform.FontProviderLoader;
import scheduling.EventScheduler;
import support.IntentHandler;
import com.google.android.gms.tasks.TaskCompletionSource;
import tracing.Tracer;
import transport.EventData;
import transport.TransportContext;
import util.FailureCallback;

/**
 * Runnable whose work is chosen by kind: calling a page callback, sharing to WhatsApp,
 * scheduling a transport event, loading the emoji font, or handling an intent.
 */
public final class BridgeRunnable implements java.lang.Runnable {

    public final int kind;
    /**
     * Each case in run casts these three fields to the types it expects for that kind.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The caller must pass objects in the slots that kind's case casts them from.
     */
    public BridgeRunnable(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    /**
     * The image path goes in first and the message in second; a null path makes a text-only share.
     */
    public BridgeRunnable(com.telnenia.app.MainActivity activity, String message, String imagePath) {
        this.kind = 1;
        this.third = activity;
        this.second = message;
        this.first = imagePath;
    }

    /**
     * The scheduler, context and event are stored in the slots that case 2 reads them from.
     */
    public BridgeRunnable(EventScheduler owner, TransportContext transportContext, Tracer tracer, EventData eventData) {
        this.kind = 2;
        this.first = owner;
        this.second = transportContext;
        this.third = eventData;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                String dataJson = ((org.json.JSONObject) first).toString();
                Preconditions.checkNotNullExpressionValue(dataJson, "toString(...)");
                String callback = (String) second;
                // Builds a guarded call. For callback onX and data {"a":1} it gives if (typeof onX
                // === 'function') { onX({"a":1}); } else logs 'onX not defined'. The JSON text is
                // valid object-literal syntax, so it is inserted directly.
                String js = "if (typeof " + callback + " === 'function') { "
                        + callback + "(" + dataJson + "); } else { console.log('" + callback + " not defined'); }";
                com.telnenia.app.MainActivity activity = (com.telnenia.app.MainActivity) third;
                android.webkit.WebView web = activity.webView;
                if (web == null) {
                    Preconditions.fail("webView");
                    throw null;
                }
                // The evaluation result is not needed, so no result callback is passed.
                web.evaluateJavascript(js, null);
                return;
            }
            case 1: {
                com.telnenia.app.MainActivity activity = (com.telnenia.app.MainActivity) third;
                activity.getClass();
                android.content.Intent whatsappIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                String filePath = (String) first;
                // The MIME type follows whether an image is attached.
                whatsappIntent.setType(filePath != null ? "image/*" : "text/plain");
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, (String) second);
                if (filePath != null) {
                    // The file is turned into a content URI, and the read-grant flag lets the
                    // receiving app open it.
                    android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile(activity, "com.telnenia.app.fileprovider", new java.io.File(filePath));
                    whatsappIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                    whatsappIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                try {
                    activity.startActivity(whatsappIntent);
                } catch (Exception unused) {
                    activity.showToast("WhatsApp not installed");
                }
                return;
            }
            case 2: {
                TransportContext transportContext = (TransportContext) second;
                String backendName = transportContext.backendName;
                EventData rawData = (EventData) third;
                EventScheduler eventScheduler = (EventScheduler) first;
                eventScheduler.getClass();
                java.util.logging.Logger logger = EventScheduler.LOGGER;
                try {
                    // Backends are looked up by the context's backend name.
                    TransportFactory backendFactory = eventScheduler.backendRegistry.get(backendName);
                    if (backendFactory == null) {
                        String error = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(error);
                        // An unregistered backend only logs a warning, and the event is neither
                        // prepared nor stored.
                        return;
                    }
                    TransportBackend freshBackend = (TransportBackend) backendFactory;
                    EventData preparedData = freshBackend.prepare(rawData);
                    EventStoreExecutor outboundEventStore = eventScheduler.executor;
                    // A kind 1 MultiTaskCallback's execute stores the prepared event and then
                    // schedules its upload; the store runs it through schedule.
                    MultiTaskCallback persistHandler = new MultiTaskCallback(eventScheduler, transportContext, preparedData, 1);
                    SqliteEventStore sqliteStore = (SqliteEventStore) outboundEventStore;
                    sqliteStore.schedule(persistHandler);
                } catch (Exception e) {
                    // Any exception during preparing or scheduling is only logged.
                    logger.warning("Error scheduling event " + e.getMessage());
                }
                return;
            }
            case 3: {
                EmojiInitTask task = (EmojiInitTask) first;
                FailureCallback failureCallback = (FailureCallback) second;
                java.util.concurrent.ThreadPoolExecutor executor = (java.util.concurrent.ThreadPoolExecutor) third;
                task.getClass();
                try {
                    // load returns null when no font provider exists, and the throw below routes
                    // that case into the failure path.
                    FontResult result = FontProviderLoader.load(task.context);
                    if (result == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    EmojiCompatState state = (EmojiCompatState) result.holder;
                    // The executor is published on the shared state under its lock before loading
                    // starts.
                    synchronized (state.lock) {
                        state.executor = executor;
                    }
                    ((FontRequestHolder) result.holder).load(new EmojiLoadCallback(failureCallback, executor));
                } catch (Throwable t) {
                    // Every failure, including a missing provider, is reported once and the
                    // executor is shut down so it takes no more work.
                    failureCallback.onFailure(t);
                    executor.shutdown();
                }
                return;
            }
            default: {
                android.content.Intent intent = (android.content.Intent) second;
                TaskCompletionSource completionSource = (TaskCompletionSource) third;
                IntentHandler intentHandler = (IntentHandler) first;
                intentHandler.getClass();
                try {
                    intentHandler.handle(intent);
                } finally {
                    // In finally, so the task completes even if handle throws; the exception still
                    // propagates after that.
                    completionSource.setResult(null);
                }
                return;
            }
        }
    }
}
