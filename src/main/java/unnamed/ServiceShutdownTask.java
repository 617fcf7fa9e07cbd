/*
 * Runs on the NioService thread via execute to end the service. It clears the running flag so the
 * loop exits after this pass, cancels every registered key and closes its handler, and closes the
 * selector. When listening sockets exist, it also shuts their handlers down and stops the proxy
 * timeout and connection singletons.
 */
package unnamed;

import java.io.IOException;
import java.nio.channels.SelectionKey;

/**
 * A Runnable task that terminates all I/O related channels.
 *
 */
class ServiceShutdownTask implements Runnable
{
    final NioService service;

    ServiceShutdownTask(NioService p_service)
    {
        this.service = p_service;
    }

    @Override
    public void run()
    {
        this.service.running = false;
        // With serviceThread null, isServiceThread returns false on every thread from here on.
        this.service.serviceThread = null;

        if (this.service.isOpen())
        {
            for (SelectionKey key : service.selector.keys())
            {
                try
                {
                    // Exceptions are swallowed per key, so one failing handler does not keep the
                    // remaining ones open.
                    NioUtils.cancelKeySilently(key);
                    ((ChannelHandler) key.attachment()).close();
                }
                catch (Exception e)
                {
                }
            }

            try
            {
                this.service.selector.close();
            }
            catch (IOException ex)
            {

            }

            if (this.service.serverHandlers.size() > 0)
            {
                for (ServerChannelHandler handler : this.service.serverHandlers)
                {
                    handler.shutdown();
                }

                ProxyTimeoutHandler proxyTimeoutHandler = ProxyTimeoutHandler
                        .getInstance();
                proxyTimeoutHandler.stop();
                ProxyConnectionManager proxyConnectionManager = ProxyConnectionManager
                        .getInstance();
                proxyConnectionManager.stop();
            }
        }
    }

}
