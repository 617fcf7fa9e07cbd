/*
 * Callbacks for each outcome of sending one queued message, keyed by row id.
 */
package unnamed;

public interface OutgoingMessageCallback {

  void stallMessage(long rowId);

  void handleException(long rowId, Exception e);

  void evictMessage(long rowId);

  void evictAllMessages(long rowId);

  void markForRetry(long rowId);

}
