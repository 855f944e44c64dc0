// Stand-in for Play Core's review result receiver: the review flow is over once the dialog
// wrapper reports back, whatever the answer.
package review;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ReviewResultReceiver extends ResultReceiver {
    public final TaskCompletionSource source;

    public ReviewResultReceiver(Handler handler, TaskCompletionSource source) {
        super(handler);
        this.source = source;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        source.trySetResult(null);
    }
}
