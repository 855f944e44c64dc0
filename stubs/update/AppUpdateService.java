// Stand-in for Play Core's app-update service client. It has a connection (updateHandler) only
// when the Play Store offers its update service on this device; without the Play Store it is null.
package update;

import android.content.Context;
import android.content.Intent;

import service.PlayLogger;
import service.UpdateHandler;

public final class AppUpdateService {
    public static final PlayLogger logger = new PlayLogger("AppUpdateService");
    public final UpdateHandler updateHandler;

    public AppUpdateService(Context context) {
        Intent bind = new Intent("com.google.android.play.core.install.BIND_UPDATE_SERVICE").setPackage("com.android.vending");
        this.updateHandler = context.getPackageManager().queryIntentServices(bind, 0).isEmpty() ? null : new UpdateHandler();
    }
}
