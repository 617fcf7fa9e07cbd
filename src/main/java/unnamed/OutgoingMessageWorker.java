package unnamed;

import com.zalrenex.maas360.android.securechat.services.outgoingmsgservice.OutgoingMessageService;

/**
 * Runs one outgoing message on its own thread and reports each outcome to the callback, keyed by
 * the request's message id, the queue row's key.
 */
public class OutgoingMessageWorker implements Runnable {

  private static final String TAG              = OutgoingMessageWorker.class.getSimpleName();
  private Object              lock             = new Object();

  private final OutgoingMessage request;
  private final OutgoingMessageCallback callback;

  public OutgoingMessageWorker(OutgoingMessage request,
      OutgoingMessageCallback callback) {
    this.request = request;
    this.callback = callback;
  }

  @Override
  public void run() {
    Thread.currentThread().setName(TAG);
    // A null request returns before any callback is made, so the caller gets no status for it.
    if (request == null) {
      FileLogger.warn(TAG, "Outgoing msg info null, returning from worker thread");
      return;
    }
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    try {
      ChatDataProvider helper = ChatNetworkHelperFactory.createNetworkHelper();
      if (helper != null) {
        String status = helper.sendMessage(
            request.getMessageId(), 0);
        // The status goes to the callback before any waiting starts. Only the five event strings
        // known to dispatchStatus reach the callback; any other value is dropped.
        dispatchStatus(status, null);
        if ("stallQueue".equals(status)) {
          synchronized (lock) {
            // hold the queue for up to 120 seconds
            lock.wait(120000);
            ChatMessage presentMessage = ChatMessage.findById(request
                .getMessageId());
            // a message still only in sent state is marked as failed
            FileLogger.debug(TAG, "message status now is : ",
                presentMessage.getDeliveryStatus());
            if (presentMessage.getDeliveryStatus().equals(
                "sent")) {
              OutgoingMessageService.updateMessageState(
                  presentMessage.getRowId(),
                  "failed");
            }
          }
        }
      }
    } catch (Exception e) {
      // Any exception, including an interrupt during the wait, is reported through handleException
      // with the message id.
      dispatchStatus("exceptionOccurred", e);
    }
  }

  private void dispatchStatus(String event, Exception e) {
    if ("stallQueue".equals(event)) {
      callback.stallMessage(request.getMessageId());
    } else if ("evictFromQueue".equals(event)) {
      callback.evictMessage(request.getMessageId());
    } else if ("markForRetry".equals(event)) {
      callback.markForRetry(request.getMessageId());
    } else if ("exceptionOccurred".equals(event)) {
      callback.handleException(request.getMessageId(), e);
    } else if ("evictAllFromQueue".equals(event)) {
      callback.evictAllMessages(request.getMessageId());
    }
  }

  /**
   * Exposed so another thread can synchronize on the same object and wake the waiting worker.
   */
  public Object getLock() {
    return lock;
  }

}
