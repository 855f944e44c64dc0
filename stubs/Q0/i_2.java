// Stand-in for Play's ReviewException: an ApiException carrying the review error status.
package Q0;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public final class i_2 extends ApiException {
    public i_2(Status status) {
        super(status);
    }
}
