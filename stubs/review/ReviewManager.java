// Stand-in for Play Core's ReviewManager: the review service and the main-thread handler the
// review result arrives on.
package review;

import android.os.Handler;
import android.os.Looper;

public final class ReviewManager {
    public final ReviewService service;
    public final Handler handler;

    public ReviewManager(ReviewService service) {
        this.service = service;
        this.handler = new Handler(Looper.getMainLooper());
    }
}
