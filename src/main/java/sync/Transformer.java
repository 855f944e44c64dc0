package sync;

/** The same critical section under the name TransportTask uses. */
public interface Transformer extends guard.Transformer {
    Object runDatabaseTask();

    @Override
    default Object execute() {
        return runDatabaseTask();
    }
}
