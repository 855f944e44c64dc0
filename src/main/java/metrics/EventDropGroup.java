package metrics;

import java.util.List;

/** The drop counters of one log source. */
public final class EventDropGroup {
    /** Read once before building a group; carries no meaning. */
    public static final int flag = 0;

    public final String logSource;
    public final List drops;

    public EventDropGroup(String logSource, List drops) {
        this.logSource = logSource;
        this.drops = drops;
    }
}
