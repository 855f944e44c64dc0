// Stand-in for Play's ReviewInfo: the Play Store's review dialog (confirmationIntent), or
// alreadyShown when the dialog is not to be shown again.
package review;

import android.app.PendingIntent;

public final class ReviewInfo extends ReviewFlowState {
    public final PendingIntent confirmationIntent;
    public final boolean alreadyShown;

    public ReviewInfo(PendingIntent confirmationIntent, boolean alreadyShown) {
        this.confirmationIntent = confirmationIntent;
        this.alreadyShown = alreadyShown;
    }
}
