package unnamed;

/**
 * class that executes requests to remote hosts using a pooled connection manager.
 */
public class PooledRestClient extends BaseRestClient {

  private static final String logTag = PooledRestClient.class.getSimpleName();

  public PooledRestClient() {
    super(SslHelper.createHttpClient(DefaultParams.CONNECTION_MANAGER_FACTORY, null), SslHelper
        .createHttpParams(null));
  }

  public RestResponse sendRequest(RestRequest request) {
    // The host is bound to this thread for the request and cleared in finally, so a reused thread
    // never carries a stale host.
    RemoteHostHolder.setRemoteHost(request);
    logPoolStats();
    try {
      return super.execute(request);
    } finally {
      RemoteHostHolder.clearRemoteHost();
    }
  }

  /**
   * Logs the connection pool stats when debug logging is enabled.
   */
  private void logPoolStats() {
    // Stats are gathered only when debug logging is on and the manager is pooled.
    if (FileLogger.isDebugEnabled() && getConnectionManager() instanceof PooledConnectionManager) {
      PooledConnectionManager manager = (PooledConnectionManager) getConnectionManager();
      ConnectionParams.configure(getParams(), false);
      FileLogger.info(logTag, "CP : Pooling stats ",
                      manager.getPoolStats().toString());
    }
  }

}
