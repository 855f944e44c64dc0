package backend;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;

import backends.TransportFactory;
import provider.PreferenceHolder;
import transport.EventData;

/** The HTTP upload backend (TransportTask.send posts with it); also known as cct.TransportBackend. */
public final class TransportBackend implements TransportFactory {
    public final int readTimeout;
    /** Holds the encoding.EncoderConfig of the JSON body. */
    public final PreferenceHolder encoderHolder;

    public TransportBackend(int readTimeout, PreferenceHolder encoderHolder) {
        this.readTimeout = readTimeout;
        this.encoderHolder = encoderHolder;
    }

    /** The event with the device's details added to its metadata, before it is stored. */
    public EventData prepare(EventData event) {
        HashMap<String, String> metadata = new HashMap<>(event.metadata);
        metadata.put("sdk-version", String.valueOf(Build.VERSION.SDK_INT));
        metadata.put("model", Build.MODEL);
        metadata.put("manufacturer", Build.MANUFACTURER);
        metadata.put("locale", Locale.getDefault().toString());
        return new EventData(event.transportName, event.payload, event.timestampMs, event.uptimeMs, event.code, metadata);
    }
}
