// Stand-in for Google Play services' GoogleApi.Settings: the exception mapper and the looper
// callbacks run on.
package Q0;

import android.os.Looper;

public final class d {
    public final p2.e_2 mapper;
    public final Looper looper;

    public d(p2.e_2 mapper, Looper looper) {
        this.mapper = mapper;
        this.looper = looper;
    }
}
