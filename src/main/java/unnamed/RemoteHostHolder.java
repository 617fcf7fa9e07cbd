package unnamed;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Holds the currently requested remote host in the current thread.
 */
public final class RemoteHostHolder {

    /**
     * Per thread, so requests on other threads never see this host. Callers must clear it after
     * each request because pooled threads are reused.
     */
    private static final ThreadLocal<String> hostHolder = new ThreadLocal<String>();

    private static final String logTag = RemoteHostHolder.class.getSimpleName();

    /**
     * Sets the remote host of this request for the current thread
     *
     * @param request
     */
    public static void setRemoteHost(HttpUriRequest request) {
        if (request != null && request.getURI() != null) {
            FileLogger.info(logTag, "CP : Remote URL is ", request.getURI().toString());
            // Only the host is kept; scheme, port and path are dropped.
            String host = request.getURI().getHost();
            hostHolder.set(host);
        }
    }

    /**
     * Returns currently set remote host
     *
     * @return the remote host of the current thread
     */
    public static String getRemoteHost() {
        return hostHolder.get();
    }

    /**
     * Clears out remote host.
     */
    public static void clearRemoteHost() {
        hostHolder.remove();
    }
}
