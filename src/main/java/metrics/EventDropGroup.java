package metrics;

import java.util.List;

/** The drop counters of one log source. */
public final class EventDropGroup {
    public final String logSource;
    public final List drops;

    public EventDropGroup(String logSource, List drops) {
        this.logSource = logSource;
        this.drops = drops;
    }
}
