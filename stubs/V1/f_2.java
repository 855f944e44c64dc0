// Stand-in for Play Core's in-app review service client. It has a connection (a) only when the
// Play Store offers its review service on this device; without the Play Store a is null.
package V1;

import android.content.Context;
import android.content.Intent;

public final class f_2 {
    public static final S1.j_2 c = new S1.j_2("ReviewService");
    public final ReviewConnection a;
    public final String b;

    public f_2(Context context) {
        this.b = context.getPackageName();
        Intent bind = new Intent(ReviewConnection.ACTION).setPackage("com.android.vending");
        this.a = context.getPackageManager().queryIntentServices(bind, 0).isEmpty() ? null : new ReviewConnection();
    }
}
