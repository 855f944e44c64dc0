// Stand-in for Firebase Cloud Messaging: the token store, holding the SharedPreferences the token
// records live in (FirebaseMessaging.getStore(Context)); callers lock on the holder.
package prefs;

public final class PreferenceHolder {
    public final Object prefs;

    public PreferenceHolder(Object prefs) {
        this.prefs = prefs;
    }
}
