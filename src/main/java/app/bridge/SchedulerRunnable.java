package app.bridge;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

// Mode 0 does nothing; any other mode only touches the alarm receiver class.
public final class SchedulerRunnable implements Runnable {
    public final int mode;

    public SchedulerRunnable(int mode) {
        this.mode = mode;
    }

    private final void noop() {
    }

    @Override
    public final void run() {
        // Mode 0, posted by stopLocation, does nothing.
        switch (mode) {
        case 0:
            break;
        // Any other mode only reads the receiver's static field; nothing is scheduled here.
        default: {
            int receiverState = AlarmManagerSchedulerBroadcastReceiver.a;
            break;
        }
        }
    }
}
