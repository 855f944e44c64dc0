// Stand-in for Google Analytics for Firebase (measurement): the flag-store initialiser. The flags
// of this stand-in live in memory (analytics.AnalyticsConfigFlags), so there is nothing to load.
package com.google.android.gms.internal.measurement;

public final class h4 {
    public static void a() {
    }
}
