/*
 * Tells a queued record's owner about its start and end.
 */
package unnamed;

/**
 * The owner of a record queued in {@link SnackbarManager}: told when its turn starts and when an
 * event ends it.
 */
interface ProgressCallback {
    void onStarted();

    void onProgress(int event);
}
