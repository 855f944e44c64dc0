// Stand-in for Google Sign-In's GoogleSignInClient. The sign-in screen belongs to Google Play
// services, which are not here: getSignInIntent() names it, and its answer comes back as an
// activity result (extras googleSignInAccount / googleSignInStatus). signOut() forgets the account
// kept on this device.
package auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import keys.ApiKey;

public final class GoogleSignInHelper {
    public static final String PREFS = "com.google.android.gms.signin";
    public final Context context;
    public final GoogleSignInOptions options;

    public GoogleSignInHelper(Context context, Activity activity, ApiKey api, GoogleSignInOptions options, GoogleApi.Settings settings) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        String[] scopes = new String[options.scopes.size()];
        for (int i = 0; i < scopes.length; i++) {
            scopes[i] = options.scopes.get(i).getScopeUri();
        }
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms")
                .putExtra("scopes", scopes).putExtra("requestIdToken", options.idTokenRequested)
                .putExtra("serverClientId", options.serverClientId);
    }

    public Task<Void> signOut() {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        return Tasks.forResult(null);
    }
}
