// Stand-in for Play's ReviewException: an ApiException carrying the review error status.
package review;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public final class ReviewException extends ApiException {
    public ReviewException(Status status) {
        super(status);
    }
}
