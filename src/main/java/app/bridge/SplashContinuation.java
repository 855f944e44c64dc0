package app.bridge;

import com.telnenia.app.SplashActivity;

import update.AppUpdateInfo;
import update.PlayCoreManager;

/**
 * An available update starts the immediate update flow for a result (request code 999, which
 * SplashActivity.onActivityResult checks); otherwise the splash moves on as when the check fails.
 */
public final class SplashContinuation implements SplashResultHandler {
    public final PlayCoreManager manager;
    public final SplashActivity activity;

    public SplashContinuation(PlayCoreManager manager, SplashActivity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void handle(Object result) {
        AppUpdateInfo info = (AppUpdateInfo) result;
        if (info.updateAvailability == AppUpdateInfo.UPDATE_AVAILABLE
                && manager.startUpdateFlowForResult(info, activity, 999)) {
            return;
        }
        new TransportTask(2, activity).onFailure(null);
    }
}
