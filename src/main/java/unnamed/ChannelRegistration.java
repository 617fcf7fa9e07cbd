/*
 * Wraps one channel registration as a Runnable that NioService queues and runs on its service
 * thread. It registers the handler's channel with the service selector for the handler's interest
 * ops, then stores the key on the handler and attaches the handler to the key, which is how
 * NioService.handleKey finds it later.
 */
package unnamed;

import java.nio.channels.SelectionKey;

/**
 * Task for handling registration events
 * 
 * This task registers an instance of {@link ChannelHandler} with the
 * service's java.nio.Selector.
 *
 */
public class ChannelRegistration implements Runnable
{
    final NioService service;

    private final ChannelHandler handler;

    public ChannelRegistration(NioService p_service, ChannelHandler p_handler)
    {
        super();
        this.service = p_service;
        this.handler = p_handler;
    }

    @Override
    public void run()
    {
        try
        {
            FileLogger.info("NIOService:RegisterChannelEvent",
                    "Opened channel to address: " + this.handler.getAddress());
            SelectionKey key = handler.getChannel().register(service.selector,
                    handler.getInterestOps());
            this.handler.setKey(key);
            key.attach(handler);
        }
        catch (Exception p_ex)
        {
            FileLogger.error("NIOService:RegisterChannelEvent", p_ex,
                    "Exception in run for address" + this.handler.getAddress());
            // Any failure, such as registering an already closed channel, goes to the handler
            // instead of being thrown into the task queue.
            handler.handleError(p_ex);
        }
    }

}
