package app.bridge;

/** Handles the result of the splash screen's app-update check (TransportTask kind 1). */
public interface SplashResultHandler {
    void handle(Object result);
}
