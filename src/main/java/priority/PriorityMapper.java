package priority;

/** Maps an event priority to the integer the store keeps, and back. */
public final class PriorityMapper {
    public enum Priority { DEFAULT, VERY_LOW, HIGHEST }

    private PriorityMapper() {}

    public static int toValue(Priority priority) {
        return priority.ordinal();
    }

    public static Priority fromValue(int value) {
        return Priority.values()[value];
    }
}
