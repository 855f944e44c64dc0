package provider;

/** Holds a backend's encoder settings (an encoding.EncoderConfig). Not prefs.PreferenceHolder. */
public final class PreferenceHolder {
    public final Object value;

    public PreferenceHolder(Object value) {
        this.value = value;
    }
}
