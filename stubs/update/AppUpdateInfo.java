// Stand-in for Play's AppUpdateInfo: whether an update is available (UPDATE_AVAILABLE) and the
// Play Store's immediate-update screen.
package update;

import android.app.PendingIntent;

public final class AppUpdateInfo {
    public static final int UPDATE_AVAILABLE = 2;
    public final int updateAvailability;
    public final PendingIntent immediateUpdateIntent;

    public AppUpdateInfo(int updateAvailability, PendingIntent immediateUpdateIntent) {
        this.updateAvailability = updateAvailability;
        this.immediateUpdateIntent = immediateUpdateIntent;
    }
}
