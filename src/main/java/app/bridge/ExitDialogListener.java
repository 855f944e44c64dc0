package app.bridge;

import android.content.DialogInterface;

import com.telnenia.app.MainActivity;

// The "Exit" button of the back-press dialog: closes the app's main screen.
public final class ExitDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
