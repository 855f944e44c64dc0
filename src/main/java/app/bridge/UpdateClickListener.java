/*
 * Handles the Update Now button of the update prompt. On API 26 and later, if the app may not
 * install packages, it opens the unknown-sources settings page for this package and asks the user
 * to try again. Otherwise it starts UpdateDownloadService with the URL under the update_url extra,
 * as a foreground service on API 26 and later and as a plain service before that.
 */
package app.bridge;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.telnenia.app.MainActivity;
import com.telnenia.app.UpdateDownloadService;

// Starts the update download, or first asks the user to allow installs from unknown sources.
public final class UpdateClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String updateUrl;

    public UpdateClickListener(MainActivity activity, String updateUrl) {
        this.activity = activity;
        this.updateUrl = updateUrl;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        String updateUrl = this.updateUrl;
        if (Build.VERSION.SDK_INT >= 26 && !activity.getPackageManager().canRequestPackageInstalls()) {
            Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
            // The package: URI limits the settings screen to this app. No download starts on this
            // click, so the user must tap Update again after granting the permission.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
            activity.showToast("Please enable 'Install unknown apps' and then click Update again");
        } else {
            Intent intent2 = new Intent(activity, UpdateDownloadService.class);
            intent2.putExtra("update_url", updateUrl);
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationHelper.startForegroundCompat(activity, intent2);
            } else {
                activity.startService(intent2);
            }
        }
    }
}
