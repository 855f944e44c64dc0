// Stand-in for Play's InstallException: an ApiException carrying the install error code.
package errors;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public final class InstallFailureException extends ApiException {
    public InstallFailureException(int errorCode) {
        super(new Status(errorCode, "Install Error(" + errorCode + ")"));
    }
}
