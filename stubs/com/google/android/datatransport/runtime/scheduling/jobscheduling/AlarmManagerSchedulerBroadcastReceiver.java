// Stand-in for datatransport-runtime's AlarmManagerSchedulerBroadcastReceiver (the alarm that wakes
// the transport uploader): only the static field a that SchedulerRunnable's other mode reads.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

public final class AlarmManagerSchedulerBroadcastReceiver {
    public static int a;
}
