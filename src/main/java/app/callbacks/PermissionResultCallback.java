package app.callbacks;

import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

/**
 * Kind 1: the answer to the start-up permission request; nothing depends on it, so it is logged.
 */
public final class PermissionResultCallback implements ActivityResultCallback<Map<String, Boolean>> {
    public final int kind;

    public PermissionResultCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(Map<String, Boolean> result) {
        Log.d("Permissions", "Start-up permissions: " + result);
    }
}
