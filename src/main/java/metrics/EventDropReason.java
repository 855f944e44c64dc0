package metrics;

/** Why events were dropped; the ordinal is the code kept in log_event_dropped.reason. */
public enum EventDropReason {
    REASON_UNKNOWN, MESSAGE_TOO_OLD, CACHE_FULL, PAYLOAD_TOO_BIG, MAX_RETRIES_REACHED, INVALID_PAYLOD, SERVER_ERROR
}
