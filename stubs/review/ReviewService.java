// Stand-in for Play Core's in-app review service client. It has a connection only when the Play
// Store offers its review service on this device; without the Play Store the connection is null.
package review;

import android.content.Context;
import android.content.Intent;

import service.PlayLogger;

public final class ReviewService {
    public static final PlayLogger logger = new PlayLogger("ReviewService");
    public final ReviewConnection connection;
    public final String packageName;

    public ReviewService(Context context) {
        this.packageName = context.getPackageName();
        Intent bind = new Intent(ReviewConnection.ACTION).setPackage("com.android.vending");
        this.connection = context.getPackageManager().queryIntentServices(bind, 0).isEmpty() ? null : new ReviewConnection();
    }
}
