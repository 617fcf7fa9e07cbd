/*
 * Executes HTTP requests through DefaultHttpClient while recording each request's host in a
 * per-thread holder for the duration of the call, and logs connection pool statistics when debug
 * logging is on.
 */
package unnamed;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;

/**
 * class that executes requests to remote hosts using a pooled connection manager.
 */
public class PooledRestClient extends DefaultHttpClient {

  private static final String logTag = PooledRestClient.class.getSimpleName();

  public PooledRestClient() {
    super(SslHelper.createHttpClient(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER, null), SslHelper
        .createHttpParams(null));
  }

  public HttpResponse sendRequest(HttpUriRequest request) throws IOException {
    // The host is set before execute so code running during the request on this thread can read
    // it; the finally block removes it even on failure, so a later request on a reused thread
    // never sees a stale host.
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
    if (FileLogger.isDebugEnabled() && getConnectionManager() instanceof PoolingClientConnectionManager) {
      PoolingClientConnectionManager manager = (PoolingClientConnectionManager) getConnectionManager();
      HttpConnectionParams.setStaleCheckingEnabled(getParams(), false);
      FileLogger.info(logTag, "CP : Pooling stats ",
                      manager.getTotalStats().toString());
    }
  }

}
