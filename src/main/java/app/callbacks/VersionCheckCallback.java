package app.callbacks;

import android.util.Log;

import androidx.core.content.pm.PackageInfoCompat;

import com.telnenia.app.MainActivity;

import org.json.JSONObject;

import java.io.IOException;

import app.bridge.StartupTask;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

// Kind 1: the portal's version_check answer {latest_version_code, update_url, mandatory}; a newer
// version than the installed one shows the update dialog (StartupTask kind 0) on the UI thread.
public final class VersionCheckCallback implements Callback {
    public final int kind;
    public final MainActivity activity;

    public VersionCheckCallback(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // No answer: no dialog, the installed version goes on.
        Log.w("VersionCheck", "Version check failed", e);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        try (Response r = response) {
            if (!r.isSuccessful()) return;
            JSONObject json = new JSONObject(r.body().string());
            long latest = json.getLong("latest_version_code");
            String updateUrl = json.getString("update_url");
            boolean mandatory = json.optBoolean("mandatory", false);
            long installed = PackageInfoCompat.getLongVersionCode(
                    activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0));
            if (latest > installed) {
                activity.runOnUiThread(new StartupTask(activity, updateUrl, mandatory));
            }
        } catch (Exception e) {
            // A bad body (or an unreadable package) shows nothing.
            Log.w("VersionCheck", "Bad version check answer", e);
        }
    }
}
