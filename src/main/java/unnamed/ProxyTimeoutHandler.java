/*
 * Process-wide watcher that closes proxy connections once they report being idle. register and
 * unregister only stage channels in addedEntries and removedEntries under the lock. A daemon
 * thread moves those changes into activeEntries at the start of each pass and then scans
 * activeEntries without holding the lock. Each pass closes idle connections and drops channels
 * whose handler is null. The thread then sleeps three seconds or, when all three maps are empty,
 * waits on the lock until register, unregister or stop notifies it.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProxyTimeoutHandler {

    private static ProxyTimeoutHandler instance = new ProxyTimeoutHandler();
    /**
     * All three maps are keyed by the channel's connection id, so registering the same id again
     * replaces the earlier channel.
     */
    Map<Long, ProxyChannel<ChannelReadState, ServerChannelState>> activeEntries;
    Map<Long, ProxyChannel<ChannelReadState, ServerChannelState>> addedEntries;
    Map<Long, ProxyChannel<ChannelReadState, ServerChannelState>> removedEntries;
    Object lock = new Object();
    private Thread thread = null;
    private volatile boolean started = false;
    volatile boolean running = false;

    private ProxyTimeoutHandler() {
        this.activeEntries = new HashMap<>(100);
        this.addedEntries = new HashMap<>(100);
        this.removedEntries = new HashMap<>(100);
    }

    public static ProxyTimeoutHandler getInstance() {
        return instance;
    }


    // Starts the timeout handler thread
    public void start() {
        if (!started) {
            running = true;
            started = true;
            thread = new Thread() {
                public void run() {
                    while (running) {
                        try {

                            synchronized (lock) {
                                for (Map.Entry<Long, ProxyChannel<ChannelReadState, ServerChannelState>> entry : addedEntries.entrySet()) {
                                    ProxyChannel<ChannelReadState, ServerChannelState> channel = entry.getValue();
                                    // Additions are applied before removals in each pass; since
                                    // register and unregister each delete the id from the other
                                    // staging map, an id is staged in at most one of them.
                                    activeEntries.put(channel.getConnectionId(), channel);
                                }
                                addedEntries.clear();
                                for (Map.Entry<Long, ProxyChannel<ChannelReadState, ServerChannelState>> entry : removedEntries.entrySet()) {
                                    ProxyChannel<ChannelReadState, ServerChannelState> channel = entry.getValue();
                                    activeEntries.remove(channel.getConnectionId());
                                }
                                removedEntries.clear();
                            }

                            long now = System.currentTimeMillis();
                            int closeCount = 0;
                            // Iterated outside the lock; a channel registered during this scan is
                            // first checked on the next pass.
                            Iterator<Map.Entry<Long, ProxyChannel<ChannelReadState, ServerChannelState>>> iterator = activeEntries.entrySet().iterator();
                            while (iterator.hasNext()) {
                                ProxyChannel<ChannelReadState, ServerChannelState> channel = iterator.next().getValue();
                                ProxyConnection proxyConnection = channel.getHandler();
                                if (proxyConnection == null) {
                                    // A channel with no handler is dropped without any close call.
                                    iterator.remove();
                                    continue;
                                }
                                if (proxyConnection.isIdle(now)) {
                                    closeCount++;
                                    // Removed before close, so a connection whose close throws is
                                    // not tried again on later passes.
                                    iterator.remove();
                                    try {
                                        proxyConnection.close();
                                    } catch (Exception e) {
                                        FileLogger.error("ProxyTimeoutHandler", e);
                                    }
                                }
                            }
                            if (closeCount > 0) {
                                FileLogger.debug("ProxyTimeoutHandler", "Closed connections due to idle timeout: " + closeCount);
                            }

                            boolean slept = false;

                            synchronized (lock) {
                                // Waits only when nothing is active or staged; checking the
                                // staging maps as well avoids waiting through a register that
                                // arrived after the merge above.
                                if (activeEntries.isEmpty() && addedEntries.isEmpty() && removedEntries.isEmpty()) {
                                    FileLogger.debug("ProxyTimeoutHandler","I see no work. Sleeping.");
                                    lock.wait();
                                    FileLogger.debug("ProxyTimeoutHandler","Woken up.");
                                    slept = true;
                                }
                            }
                            if (!slept) {
                                // Three-second gap between idle scans; an InterruptedException
                                // from this sleep or from the wait is logged, and the loop goes on
                                // while running is true.
                                Thread.sleep(3000);
                            }
                        } catch (InterruptedException e) {
                            FileLogger.error("ProxyTimeoutHandler",e,"Received InterruptedException in background thread.");

                        } catch (Exception e) {
                            FileLogger.error("ProxyTimeoutHandler",e,"Received exception in background thread.");

                        }
                    }
                }
            };

            thread.setDaemon(true);
            thread.setName(getClass().getSimpleName() + " thread");
            thread.start();

            // The shutdown hook calls stop when the JVM shuts down, which ends the loop and clears
            // all maps.
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            }));
        }
    }

    /*
    Stops the Proxy Timeout Handler
     */
    public void stop() {
        started = false;
        running = false;
        if (thread != null) {
            synchronized (lock) {
                lock.notify();
            }
            // notify ends a wait and interrupt ends a sleep; join then waits at most one second.
            thread.interrupt();

            try {
                thread.join(1000);//waits for a maximum of 1000 ms when joining.
            } catch (InterruptedException ignored) {
            }

            thread = null;
        }
        activeEntries.clear();
        addedEntries.clear();
        removedEntries.clear();
    }

    public void register(ProxyChannel<ChannelReadState, ServerChannelState> channel) {
        synchronized (lock) {
            // Cancels a pending unregister for this id so the channel stays active after the next
            // merge.
            removedEntries.remove(channel.getConnectionId());
            addedEntries.put(channel.getConnectionId(), channel);
            lock.notify();
        }
    }

    public void unregister(ProxyChannel<ChannelReadState, ServerChannelState> channel) {
        synchronized (lock) {
            addedEntries.remove(channel.getConnectionId());
            // Cancels a pending register; the id leaves activeEntries at the next pass, and until
            // then the channel can still be closed as idle.
            removedEntries.put(channel.getConnectionId(), channel);
            lock.notify();
        }
    }
}
