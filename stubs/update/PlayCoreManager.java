// Stand-in for Play Core's AppUpdateManager: its context and service, and the immediate update
// flow started for a result.
package update;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

public final class PlayCoreManager {
    public final Context context;
    public final AppUpdateService service;

    public PlayCoreManager(Context context, AppUpdateService service) {
        this.context = context;
        this.service = service;
    }

    /** Opens the Play Store's update screen; false when there is none or it cannot open. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, Activity activity, int requestCode) {
        if (info.immediateUpdateIntent == null) {
            return false;
        }
        try {
            activity.startIntentSenderForResult(info.immediateUpdateIntent.getIntentSender(), requestCode, null, 0, 0, 0);
            return true;
        } catch (IntentSender.SendIntentException e) {
            return false;
        }
    }
}
