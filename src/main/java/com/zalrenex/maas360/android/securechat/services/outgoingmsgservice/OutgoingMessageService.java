/*
 * Runs one background loop that sends queued outgoing chat messages through a pool of five worker
 * threads. The loop blocks on a one-slot queue, and notifyAvailable drops a token into it. Each
 * token makes the loop fetch one due message whose conversation is not already in flight, mark
 * that conversation pending, submit an OutgoingMessageWorker and then wake itself again. Workers
 * report back through the static updateMessageState, which writes the delivery status, releases or
 * fails the conversation and notifies the waiting worker. The queue, pending set and worker map
 * are static and shared by every thread, so initQueues must run before the loop starts or anything
 * calls notifyAvailable.
 */
package com.zalrenex.maas360.android.securechat.services.outgoingmsgservice;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import unnamed.BaseSecureChatService;
import unnamed.ChatMessage;
import unnamed.ChatProviderHelper;
import unnamed.FileLogger;
import unnamed.OutgoingMessage;
import unnamed.OutgoingMessageCallback;
import unnamed.OutgoingMessageConnectivityReceiver;
import unnamed.OutgoingMessageWorker;
import unnamed.QueryBuilder;

/**
 * Service that's in charge of processing the back-end for outgoing messages
 * 
 * It picks the due messages from the outgoing message table and sends them
 * using a pool of worker threads
 */
public class OutgoingMessageService extends BaseSecureChatService implements
        OutgoingMessageCallback, Runnable {

    // instance of this singleton service
    private static OutgoingMessageService instance;
    // class name for logging
    private static final String logTag = OutgoingMessageService.class
            .getSimpleName();
    // blocking queue for messages so we know when we have to process new message
    private static LinkedBlockingQueue<Boolean> messageAvailableQueue;
    // stores conversation ids that have a message being processed now, so we
    // don't send two for the same conversation
    private static Set<Long> pendingMessageIds;
    // broadcast receiver for network
    private BroadcastReceiver statusReceiver;
    // outgoing message workers by message id so that we can communicate with them
    private static Map<Long, OutgoingMessageWorker> sendingWorkers;
    // this handler is for the main thread
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    // setting for stopping service
    private volatile boolean stopRequested = false;
    // thread running the current send loop; an older loop exits once it is replaced
    private volatile Thread loopThread;

    public Runnable startServiceTask = null;

    /**
     * No binding is offered; callers drive the service through start commands and the static
     * methods.
     */
    @Override
    public IBinder createBinder(Intent intent) {
        return null;
    }

    /*
     * Registers the connectivity receiver and initializes the queues
     */
    @Override
    public void startSession() {
        // The receiver is registered with LocalBroadcastManager, so only broadcasts sent through
        // the app's local broadcast manager with these two actions reach it.
        statusReceiver = new OutgoingMessageConnectivityReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DEVICE_WENT_OFFLINE");
        intentFilter.addAction("DEVICE_CAME_ONLINE");
        LocalBroadcastManager.getInstance(
                MaaS360SecureChatApplication.getInstance()).registerReceiver(statusReceiver, intentFilter);

        // run and notifyAvailable use the queue and sets created here; if the queue is still null,
        // the loop's first notifyAvailable throws and the loop ends in the outer catch.
        initQueues();
    }

    /*
     * Initialize collections for service
     */
    private void initQueues() {
        // initialize all queues for this service
        messageAvailableQueue = new LinkedBlockingQueue<Boolean>(1);
        // Synchronized wrappers are needed because the loop thread, pool workers and status
        // callbacks add, remove and read these collections concurrently.
        pendingMessageIds = Collections
                .synchronizedSet(new HashSet<Long>());
        sendingWorkers = Collections
                .synchronizedMap(new HashMap<Long, OutgoingMessageWorker>());
    }

    /**
     * Handle service start command
     */
    @Override
    public int handleStartCommand(Intent intent, int flags, int startId) {
        // Every start command goes through startWorker, which ignores it while a loop is live;
        // START_STICKY asks the system to recreate the service if it is killed.
        startWorker();
        return START_STICKY;
    }

    @Override
    public void endSession() {
        FileLogger.debug(logTag,"Destroying outgoing message service");
        // instance may be this service or another one; stop only sets the flag and wakes the loop,
        // which then exits and shuts down its pool in run's finally block.
        if (null != instance) {
            instance.stop();
        }
        if (null != statusReceiver) {
            LocalBroadcastManager.getInstance(
                    MaaS360SecureChatApplication.getInstance())
                    .unregisterReceiver(statusReceiver);
        }
    }

    /**
     * Method that starts worker thread
     */

    private void startWorker() {

        // Locking on this stops two start commands on the same object from both passing the
        // running check and starting two loops.
        synchronized (this) {
            // A loop counts as running until a stop is requested; after stop, or after run found
            // no network and set the flag, a new loop may start.
            if (null != instance && !instance.isStopRequested()) {
                FileLogger.debug(logTag,
                        "Outgoing message service already running, not attempting a start");
                return;
            }

            instance = this;
            // Replacing loopThread on the same object makes an older loop still blocked in take
            // exit at its next wake-up, even though the new loop has cleared stopRequested.
            loopThread = new Thread(instance);
            loopThread.start();
            return;
        }
    }

    /**
     * Service to watch message queue and process the next unsent msg using
     * worker threads, wakes whenever something is added to the internal queue
     * and stops once a stop is requested
     */
    @Override
    public void run() {
        FileLogger.debug(logTag,"Outgoing msg service started");
        ExecutorService workerPool = null;
        try {
            android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // With no network the loop is never entered; the else branch marks the service stopped
            // so that a later start command is not refused as already running.
            if (!ChatProviderHelper
                    .isNetworkUnavailable(MaaS360SecureChatApplication
                            .getInstance())) {
                // Clears a flag left by an earlier stop or offline start; because of this, an
                // older loop on this object relies on the loopThread check to exit.
                stopRequested = false;
                // At most five workers send at once; further submitted workers wait in the pool's
                // queue.
                workerPool = Executors
                        .newFixedThreadPool(5);
                // Primes the queue so the first pass looks for messages already waiting in the
                // table.
                notifyAvailable();
                while (!stopRequested && loopThread == Thread.currentThread()) {
                    try {
                        // wait for something to be added to the queue so that
                        // we can then check if service's stopRequested is true
                        // or not
                        messageAvailableQueue.take();

                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the loop goes on to the stop checks and
                        // fetches a message without having taken a token.
                        FileLogger.error(logTag,e);
                    }

                    // Checked again after waking because stop wakes the loop with a token of its
                    // own.
                    if (stopRequested || loopThread != Thread.currentThread()) {
                        break;
                    }

                    FileLogger.debug(logTag," Getting next msg to send");
                    // Returns null when nothing is due or every due message belongs to a pending
                    // conversation; the loop then blocks until the next token.
                    OutgoingMessage msg = nextMessage();

                    if (msg != null) {
                        try {
                            FileLogger.debug(logTag," sending msg details "
                                    + msg.getLocalConvId() + " "
                                    + msg.getMessageId());
                            OutgoingMessageWorker worker = new OutgoingMessageWorker(msg, this);
                            // Keyed by message id so that updateMessageState can find this worker
                            // and notify it.
                            sendingWorkers.put(msg.getMessageId(), worker);
                            // Marks the conversation busy, so nextMessage sends at most one
                            // message per conversation until a status callback releases it.
                            pendingMessageIds.add(msg.getLocalConvId());
                            workerPool.submit(worker);
                            // Self wake-up: the loop keeps fetching until nextMessage returns
                            // null, so messages from different conversations are sent in parallel.
                            notifyAvailable();
                        } catch (Exception e) {
                            FileLogger.error(logTag,e,"Error scheduling send of msg: ");
                            // markFailed sets the chat message to failed, deletes the outgoing row
                            // and releases the conversation.
                            handleException(msg.getMessageId(), e);
                        }
                    }

                }

                // A replaced loop passes on any wake-up token it may have taken.
                if (loopThread != Thread.currentThread()) {
                    // The token that woke this replaced loop may have been meant for the current
                    // loop, so it is offered again to make sure the current loop does not miss
                    // work.
                    notifyAvailable();
                }
                FileLogger.debug(logTag,"Outgoing message service stopped");
            } else {
                FileLogger
                        .debug(logTag,"No connectivity, can't start outgoing message service");
                // Marks the service stopped so startWorker will accept the next start attempt.
                stopRequested = true;
            }
        } catch (Exception e) {
            FileLogger
                    .error(logTag,e,"outgoing msg service died with exception");
        } finally {
            if (workerPool != null) {
                // shutdown accepts no new tasks but lets workers already submitted finish their
                // sends.
                workerPool.shutdown();
            }
        }

    }

    /**
     * Returns next message to be sent
     * 
     */
    private OutgoingMessage nextMessage() {

        // Selects a message whose nextRetryTime is 0 or at or before now and whose conversation is
        // not in pendingMessageIds; LIMIT 1 returns one row, with no ordering given. With pending
        // conversations 4 and 9, the appended tail reads NOT IN ( 4, 9 ) LIMIT 1.
        String condition = new QueryBuilder().openParen()
                .append("nextRetryTime").equalTo(0L).or()
                .append("nextRetryTime")
                .lessOrEqual(Long.toString(System.currentTimeMillis()))
                .closeParen().and().append("localConvId")
                .build() + " NOT IN ( "
                + pendingIdsSql() + " ) LIMIT 1";
        return OutgoingMessage.findFirst(condition, null);
    }

    /**
     * Builds a list of already scheduled conversation ids
     */
    private String pendingIdsSql() {
        // Iterating a synchronizedSet requires holding the set's own lock; without it, a status
        // callback adding or removing an id mid-iteration could throw
        // ConcurrentModificationException.
        synchronized (pendingMessageIds) {
            StringBuffer sql = new StringBuffer();
            Iterator<Long> it = pendingMessageIds.iterator();

            while (it.hasNext()) {
                sql.append(String.valueOf(it.next()));
                if (it.hasNext()) {
                    sql.append(", ");
                }
            }

            return sql.toString();
        }
    }

    /**
     * offer never blocks. When the one-slot queue already holds a token it returns false and the
     * call is absorbed, so many calls made before the loop wakes produce a single pass, and that
     * pass keeps re-waking itself while messages remain.
     */
    public void notifyAvailable() {
        
        FileLogger.info(logTag, new String[]{"Adding to message availability queue"});
        messageAvailableQueue.offer(true);
    }

    /**
     * The flag is set before the token is offered, so the woken loop is sure to see the stop.
     */
    public void stop() {
        FileLogger.debug(logTag,"Stopping outgoing msg service");
        stopRequested = true;
        notifyAvailable();
    }

    public boolean isStopRequested() {
        return stopRequested;
    }

    @Override
    public void stallMessage(long localId) {
        OutgoingMessage msg = OutgoingMessage.getMessage(localId);

        if (msg != null) {
            pendingMessageIds.add(msg.getLocalConvId());
        }
    }

    /**
     * The handler is bound to the main looper, so work posted through it runs on the UI thread.
     */
    public static Handler getHandler(OutgoingMessageService outgoingMessageService) {
        return outgoingMessageService.mainHandler;
    }
    /**
     * Starts the worker thread of the given service
     */

    public static void startProcessing(OutgoingMessageService outgoingMessageService) {
        // Behaves like a start command: it has no effect while a loop is live.
        outgoingMessageService.startWorker();
    }

    @Override
    public void evictMessage(long localId) {
        OutgoingMessage msg = OutgoingMessage.getMessage(localId);

        if (msg != null) {
            pendingMessageIds.remove(msg.getLocalConvId());
            OutgoingMessage.deleteMessage(msg.getMessageId());
            notifyAvailable();
        }
    }

    @Override
    public void evictAllMessages(long localId) {
        ChatMessage message = ChatMessage.findById(localId);
        if (message != null) {
            long convId = message.getLocalConvId();
            FileLogger.debug(logTag," Evicting all msgs for conversation id : "
                    + convId);
            List<OutgoingMessage> messagesToEvict = OutgoingMessage.findAll(
                    "localConvId = ? ",
                    new String[] { String.valueOf(convId) });
            // set the status of evicted messages to 'failed'
            if (messagesToEvict != null && messagesToEvict.size() > 0) {
                for (int i = 0; i < messagesToEvict.size(); i++) {
                    OutgoingMessage outgoingMessage = messagesToEvict.get(i);
                    ContentValues contentValues = new ContentValues();
                    contentValues
                            .put("deliveryStatus",
                                    "failed");
                    // Outgoing rows carry the chat message's id, so this marks the matching chat
                    // message as failed.
                    ChatMessage.updateById(contentValues,
                            outgoingMessage.getMessageId());
                    OutgoingMessage.deleteMessage(outgoingMessage.getMessageId());
                }
            }

            // The conversation is released and the loop woken even when no rows were found.
            pendingMessageIds.remove(convId);
            notifyAvailable();
        }
    }

    @Override
    public void markForRetry(long localId) {
        OutgoingMessage msg = OutgoingMessage.getMessage(localId);
        if (msg != null) {
            if (msg.getRetryCount() < 1) {
                ContentValues values = new ContentValues();
                int retryCount = msg.getRetryCount() + 1;
                values.put("retryCount", retryCount);
                long nextRetryTime = (retryCount * 30000)
                        + System.currentTimeMillis();
                FileLogger
                        .debug(logTag," Msg sending failed, marking for retry after : "
                                + nextRetryTime);
                values.put("nextRetryTime", nextRetryTime);
                OutgoingMessage.updateMessage(values, msg.getMessageId());
                // Releasing the conversation during the wait lets nextMessage send other due
                // messages of that conversation first; this message is skipped until its retry
                // time has passed and a later token arrives.
                pendingMessageIds.remove(msg.getLocalConvId());
                notifyAvailable();
            } else {
                FileLogger
                        .debug(logTag," Msg sending failed, not marking for retry since it has attempted max retries already, marking msg as failed and evicting ");
                markFailed(localId);
            }
        }
    }

    @Override
    public void handleException(long localId, Exception ex) {
        // The exception is not inspected; any error fails the message.
        markFailed(localId);
    }

    /**
     * Handles status updates sent from outgoing message worker threads
     */

    public void handleStatus(long localId, String status) {
        if ("success".equals(status)) {
            FileLogger.debug(logTag,"msg sending successful, removing from queue");
            markSuccess(localId);
        } else if ("msgRetry".equals(status)) {
            FileLogger.debug(logTag,"msg sending failed, trying retry");
            markForRetry(localId);
        } else if ("failed".equals(status)) {
            FileLogger.debug(logTag,"msg sending failed, evicting");
            markFailed(localId);
        } else if ("msgFailedEvictAll".equals(status)) {
            FileLogger
                    .debug(logTag,"msg sending failed, evicting all current msgs in queue for this conversation");
            evictAllMessages(localId);
        }
    }

    /**
     * localId serves both as the chat message id for the status and as the outgoing message key
     * passed to evictMessage.
     */
    private void markSuccess(long localId) {
        ContentValues values = new ContentValues();
        values.put("deliveryStatus",
                "success");
        ChatMessage.updateById(values, localId);
        evictMessage(localId);
    }

    private void markFailed(long localId) {
        ContentValues values = new ContentValues();
        values.put("deliveryStatus",
                "failed");
        ChatMessage.updateById(values, localId);
        evictMessage(localId);
    }

    /**
     * Static method to wake the worker
     */
    public static void startProcessing() {
        // Does nothing before the first startWorker has set instance.
        if (instance != null) {
            instance.notifyAvailable();
        }
    }

    /**
     * Handles status updates sent from out-going message worker threads
     */

    public static void updateMessageState(long localId, String status) {
        // Updates that arrive when no instance exists are dropped, and the worker is then not
        // notified either.
        if (instance != null) {
            // The status is applied before the worker is released, so the conversation is already
            // freed or failed when the worker resumes.
            instance.handleStatus(localId, status);
            FileLogger.info(logTag,
                    new String[]{"Got a status update for msg id : " + localId});
            // notify the worker thread that he can go back to waiting for
            // another message.
            OutgoingMessageWorker worker = sendingWorkers.get(localId);
            if (worker != null) {
                FileLogger.info(logTag, new String[]{"notifying worker thread"});
                // notify must be called while holding the worker's lock, otherwise Java throws
                // IllegalMonitorStateException; it wakes one thread waiting on that lock.
                synchronized (worker.getLock()) {
                    worker.getLock().notify();
                }
                // Removed after notifying; a second update for the same id finds no worker.
                sendingWorkers.remove(localId);

            }
        }
    }

    public static String getTag() {
        return logTag;
    }

    public static OutgoingMessageService getMessageProcessor() {
        // Returns null until the first startWorker call.
        return instance;
    }
}
