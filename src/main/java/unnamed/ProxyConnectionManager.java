/*
 * Process-wide pool of idle proxy connections grouped by route key, with all map and list access
 * guarded by one lock object. returnConnection appends to a route's list and caps it at six by
 * closing the oldest, and getConnection removes and returns the first entry that is connected,
 * open and not idle. A daemon thread launched by start calls evictIdle about every two seconds;
 * when no pools remain it waits on the lock until returnConnection or stop notifies it.
 * Connections are closed after the lock is released, so close calls do not block other threads
 * waiting for the lock.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ProxyConnectionManager {

    private static ProxyConnectionManager instance = new ProxyConnectionManager();
    /**
     * Each list keeps insertion order: the head is the oldest returned connection and the tail is
     * the newest.
     */
    Map<ProxyRouteKey, LinkedList<ProxyConnection>> connectionPools;
    Object lock = new Object();
    private Thread thread = null;
    private volatile boolean started = false;
    volatile boolean running = false;
    /**
     * Scratch lists reused by evictIdle and emptied at the end of each pass.
     */
    private final List<ProxyRouteKey> emptyKeys = new ArrayList<>(10);
    private final List<ProxyConnection> closedConnections = new ArrayList<ProxyConnection>(10);


    private ProxyConnectionManager() {
        this.connectionPools = new HashMap<>();
    }

    public static ProxyConnectionManager getInstance() {
        return instance;
    }


    // Starts the Connection Manager Update thread
    public void start() {
        // A second call while started does nothing; after stop resets started, a call creates a
        // new thread and registers another shutdown hook.
        if (!started) {
            running = true;
            started = true;
            thread = new Thread() {
                public void run() {
                    while (running) {
                        try {
                            ProxyConnectionManager.this.evictIdle();

                            boolean slept = false;

                            synchronized (lock) {
                                if (connectionPools.isEmpty()) {
                                    FileLogger.debug("ProxyConnectionManager", "ProxyConnectionManager:I see no work. Sleeping.");
                                    // Woken by the notify in returnConnection when the map goes
                                    // from empty to non-empty, or by stop.
                                    lock.wait();
                                    FileLogger.debug("ProxyConnectionManager", "ProxyConnectionManager:Woken up.");
                                    slept = true;
                                }
                            }
                            if (!slept) {
                                // Two-second gap between eviction passes while any pool exists; an
                                // interrupt here is caught and the loop checks running again.
                                Thread.sleep(2000);
                            }
                        } catch (InterruptedException e) {

                        } catch (Exception e) {
                            FileLogger.error("ProxyConnectionManager", "ProxyConnectionManager:Received exception in background thread.", e);

                        }
                    }
                }
            };

            thread.setDaemon(true);
            thread.setName(getClass().getSimpleName() + " thread");
            thread.start();

            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            }));
        }
    }



    /*
    Stops the Proxy Connection Manager
     */
    public void stop() {
        started = false;
        running = false;
        if (thread != null) {
            synchronized (lock) {
                // notify ends a wait and interrupt ends a sleep, so the loop sees running as false
                // without delay; join then waits at most one second.
                lock.notify();
            }
            thread.interrupt();

            try {
                thread.join(1000);//waits for a maximum of 1000 ms when joining.
            } catch (InterruptedException ignored) {
            }

            thread = null;
        }
        // Clears the map only; close is not called on the pooled connections.
        connectionPools.clear();
    }

    public ProxyConnection getConnection(ProxyRouteKey key) {
        long now = System.currentTimeMillis();

        ProxyConnection connection = null;
        synchronized (lock) {
            LinkedList<ProxyConnection> list = connectionPools.get(key);
            if (list != null) {
                // loop over connections from head to tail, looking for a good one
                for (Iterator<ProxyConnection> it = list.iterator(); it.hasNext(); /**/) {
                    connection = it.next();
                    // Entries that fail the check are skipped but left in the list, and evictIdle
                    // removes and closes them later.
                    if (connection.getState().isConnected() && isReusable(connection, now)) {
                        it.remove();
                        break;
                    } else {
                        connection = null;
                    }
                }
                // if this list is empty, get rid of it
                if (list.isEmpty()) {
                    // Removing the empty list keeps connectionPools empty when nothing is pooled,
                    // which lets the background thread wait instead of polling.
                    connectionPools.remove(key);
                }
            }
        }
        return connection;
    }


    /**
     * Checks whether this connection is still open and not idle.
     *
     * @return {@code true} if this connection may be reused;
     *         {@code false} otherwise.
     */
    private boolean isReusable(ProxyConnection connection,long now) {
        return connection.isOpen() && !connection.isIdle(now);
    }

    private void closeConnection(ProxyConnection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
                FileLogger.error("ProxyConnectionManager",e,"Exception in closing channel in ProxyConnectionManager");
            }
        }
    }

    public void returnConnection(ProxyRouteKey key, ProxyConnection connection) {
        ProxyConnection obsolete = null;
        synchronized(lock) {
            // Read before the insertion so that the thread is notified only on the
            // empty-to-non-empty change it may be waiting for.
            final boolean wasEmpty = connectionPools.isEmpty();


            LinkedList<ProxyConnection> list = connectionPools.get(key);
            if (list == null) {
                list = new LinkedList<ProxyConnection>();
                connectionPools.put(key,list);
            }
            list.addLast(connection);

            // Cap of six per route: the seventh return evicts the head, which is the oldest entry.
            if (list.size() > 6) {
                obsolete = list.removeFirst();
            }

            // and if the map was empty we need to signal the monitor
            if (wasEmpty) {
                lock.notify();
            }
        }
        if (obsolete != null) {
            closeConnection(obsolete);
        }
    }

    /*
    Closes connections that can no longer be reused
     */
    final void evictIdle() {
        long now = System.currentTimeMillis();


        synchronized (lock) {
            for (Map.Entry<ProxyRouteKey, LinkedList<ProxyConnection>> entry : connectionPools.entrySet()) {
                LinkedList<ProxyConnection> list = entry.getValue();
                for (Iterator<ProxyConnection> it = list.iterator(); it.hasNext(); /**/) {
                    ProxyConnection connection = it.next();
                    if (! isReusable(connection, now)) {
                        it.remove();
                        closedConnections.add(connection);
                    }
                }
                if (list.isEmpty()) {
                    // Keys are collected here and removed after the loop, because removing from
                    // connectionPools while iterating its entry set would throw
                    // ConcurrentModificationException.
                    emptyKeys.add(entry.getKey());
                }
            }
            // drop the keys whose lists became empty
            for (ProxyRouteKey key : emptyKeys) {
                connectionPools.remove(key);
            }
            emptyKeys.clear();
        }

        for (ProxyConnection connection : closedConnections) {
            closeConnection(connection);
        }
        closedConnections.clear();
    }

}
