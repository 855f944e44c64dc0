// Stand-in for Play Core's dialog wrapper: shows the Play Store's dialog (confirmation_intent)
// and reports to result_receiver when it closes (or could not open).
package com.google.android.play.core.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

public final class PlayCoreDialogWrapperActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            PendingIntent dialog = getIntent().getParcelableExtra("confirmation_intent");
            startIntentSenderForResult(dialog.getIntentSender(), 0, null, 0, 0, 0);
        } catch (Exception e) {
            onActivityResult(0, RESULT_CANCELED, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
        if (receiver != null) {
            receiver.send(resultCode, new Bundle());
        }
        finish();
    }
}
