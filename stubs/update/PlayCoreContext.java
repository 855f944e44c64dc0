// Stand-in for Play Core's app-update context module: the context the component is built on.
package update;

import android.content.Context;

public final class PlayCoreContext {
    public final Context context;

    public PlayCoreContext(Context context) {
        this.context = context;
    }
}
