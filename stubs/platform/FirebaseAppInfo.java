// Stand-in for Firebase Cloud Messaging: FirebaseApp (Firebase core), the default app of this process. FirebaseInitProvider
// creates it at process start; getInstance() throws IllegalStateException before that and after
// delete().
package platform;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class FirebaseAppInfo {
    private static FirebaseAppInfo defaultApp;

    public final String name = "[DEFAULT]";
    public final Context context;
    private boolean deleted;

    FirebaseAppInfo(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAppInfo initializeApp(Context context) {
        defaultApp = new FirebaseAppInfo(context.getApplicationContext());
        return defaultApp;
    }

    public static synchronized FirebaseAppInfo getInstance() {
        if (defaultApp == null) throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        return defaultApp;
    }

    public void checkNotDeleted() {
        if (deleted) throw new IllegalStateException("FirebaseApp was deleted");
    }

    public void delete() {
        synchronized (FirebaseAppInfo.class) {
            deleted = true;
            if (defaultApp == this) defaultApp = null;
        }
    }

    /** The app's name and package, each Base64, joined by "+". */
    public String getPersistenceKey() {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP;
        return Base64.encodeToString(name.getBytes(StandardCharsets.UTF_8), flags) + "+"
                + Base64.encodeToString(context.getPackageName().getBytes(StandardCharsets.UTF_8), flags);
    }
}
