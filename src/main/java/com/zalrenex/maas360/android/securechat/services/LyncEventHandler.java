/*
 * Long-polls the UCWA events channel on a background thread and routes each received event to
 * ConversationEventHandler or LyncChatManager. run refuses to start a second loop through a static
 * running flag, needs network, a stored app endpoint and an account, and builds a Retrofit client.
 * It then loops: it may refresh presence, may fetch history, blocks on getEvents, stores the next
 * link and dispatches senders by their rel. Failures go to handleException, which can stop the
 * loop and then re-authenticate, rebuild the app session or restart the service. Message and
 * invitation events reset a shared stop alarm, and the nested receiver also arms or cancels that
 * alarm when the app changes foreground state.
 */
package com.zalrenex.maas360.android.securechat.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalrenex.maas360.android.apppolicy.policy.MaaS360AppPolicy;
import com.zalrenex.maas360.android.apppolicy.policy.MaaS360ChatPolicy;
import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.lync.ucwa.apis.CustomRetrofitHttpUrlConnectionClient;
import com.zalrenex.maas360.android.securechat.lync.ucwa.apis.IMaaS360SecureChatUCWAAPIInterface;
import com.zalrenex.maas360.android.securechat.lync.ucwa.apis.UCWAErrorHandler;
import com.zalrenex.maas360.android.securechat.lync.ucwa.apis.UCWARequestInterceptor;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ConversationInvitation;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Event;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.EventContainer;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.EventSender;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Message;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Participant;
import com.zalrenex.maas360.android.securechat.services.outgoingmsgservice.OutgoingMessageService;
import com.zalrenex.maas360.android.securechat.ui.models.SettingInfo;

import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;

import unnamed.ActivityTracker;
import unnamed.AccountDetails;
import unnamed.BackgroundExecutor;
import unnamed.ChatConfigException;
import unnamed.ChatDataProvider;
import unnamed.ChatHeaderException;
import unnamed.ChatLimitException;
import unnamed.ChatNetworkHelperFactory;
import unnamed.ChatPolicyHelper;
import unnamed.ChatProviderHelper;
import unnamed.ChatSessionException;
import unnamed.ChatWrapperException;
import unnamed.ConversationEventHandler;
import unnamed.ConversationLogFetcher;
import unnamed.FileLogger;
import unnamed.LyncAppDetails;
import unnamed.LyncChatManager;
import unnamed.ProfileKeyStore;
import unnamed.ServerConversation;

/**
 * Class to start and keep a listen on events channel.
 *
 */
public class LyncEventHandler implements Runnable {

    static final String TAG = LyncEventHandler.class.getSimpleName();
    /**
     * Static, so it reflects a loop on any instance; canStart reads it. stop() clears it at once,
     * even while this loop is still inside a blocking poll.
     */
    private static volatile boolean running = false;
    /**
     * Per-instance exit condition of the poll loop. It is volatile so that a stop() from another
     * thread is seen by the loop.
     */
    private volatile boolean stopRequested = false;
    LyncChatManager chatManager = new LyncChatManager();
    IMaaS360SecureChatUCWAAPIInterface ucwaApi;
    RestAdapter restAdapter;
    UCWARequestInterceptor requestInterceptor;
    UCWAErrorHandler errorHandler;
    /**
     * It is written on the BackgroundExecutor thread once reportMyActivity finishes. Starting at 0
     * means the first foreground pass triggers a refresh.
     */
    long lastRefreshTime = 0l;
    /**
     * Static and set only through setLastHistoryCheck. The initial 0 lets the first check pass its
     * time test.
     */
    private static long lastHistoryCheck = 0l;

    /**
     * The pending stop alarm, shared by all instances and by EventHandlerBroadcastReceiver. It is
     * null when no alarm is scheduled.
     */
    static PendingIntent alarmIntent = null;

    @Override
    public void run() {

        // Another loop is marked running, so this thread returns without touching it.
        if (running) {
            FileLogger.debug(TAG, "Event handler already running, returning");
            return;
        }

        // Set before the checks below, and each early return clears it again so canStart reports
        // true afterwards.
        running = true;

        if (ChatProviderHelper.isNetworkUnavailable(MaaS360SecureChatApplication.getInstance())) {
            FileLogger.debug(TAG, "No connectivity, cant start event handler");
            running = false;
            return;
        }

        LyncAppDetails lyncAppDetails = LyncAppDetails.getLatest();
        AccountDetails account = AccountDetails.loadAccount();

        if (lyncAppDetails == null || account == null) {
            FileLogger.debug(TAG, "No existing app endpoint or account found in db, finishing event handler");
            running = false;
            return;
        }

        String pollUrl;

        Thread.currentThread().setName(TAG);
        FileLogger.debug(TAG, "Event handler started");
        stopRequested = false;
        // Records that the loop is not stopped by the sync-mode alarm. The receiver writes "1"
        // when that alarm stops the services.
        ProfileKeyStore.put("eventHandlerStoppedDueToSetting", "0");

        // The app base URL becomes the Retrofit endpoint and the account auth token becomes the
        // Authorization value. JSON is set as the content type.
        setupApi(lyncAppDetails.getAppBaseUrl(), account.getAuthToken(), "application/json");

        pollUrl = lyncAppDetails.getEventsHref();

        // Each pass is one long-poll. Only stop() on this instance ends the loop, and
        // handleException calls it on some failures.
        while (!stopRequested) {

            // Set again on each pass because stop() on any other instance clears this static flag
            // while this instance's stopRequested may still be false.
            running = true;

            try {
                FileLogger.debug(TAG, "Doing P-get on : ", pollUrl);

                // Both helpers hand their work to other threads, so the poll is not delayed by
                // them.
                refreshIfStale();
                checkConversationHistory();

                // blocking http call
                EventContainer eventContainer = ucwaApi.getEvents(pollUrl);

                if (eventContainer != null) {
                    String nextLink = ConversationEventHandler.getNextEventLink(eventContainer);

                    // The server's next link is persisted before the senders are processed, so
                    // later passes and later restarts resume from it. When the link is empty the
                    // same URL is polled again.
                    if (!TextUtils.isEmpty(nextLink)) {
                        LyncAppDetails.updateEventsHref(nextLink);
                        pollUrl = nextLink;
                    }
                    processSenders(eventContainer);
                }
            } catch (Exception e) {
                // The exception ends this pass only. The loop then polls again straight away
                // unless handleException called stop().
                handleException(e);
            }
        }
        FileLogger.debug(TAG, "event handler stopped");
    }

    private void refreshIfStale() {
        // Runs only while the app is in the foreground and more than 210,000 ms (3.5 × 60 × 1000)
        // have passed since the last completed refresh.
        if (ActivityTracker.getInstance().isInForeground()
                && System.currentTimeMillis() - lastRefreshTime > 3.5 * 60 * 1000) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    new LyncChatManager().reportMyActivity(0);
                    lastRefreshTime = System.currentTimeMillis();
                }
            });
        }
    }

    private void checkConversationHistory() {
        // Needs a positive history period in the chat policy and more than 900,000 ms (15 minutes)
        // since lastHistoryCheck. It also needs history marked "Enabled" and a non-empty
        // conversation-logs link. The fetch runs on a new thread so the poll is not held up.
        if (MaaS360AppPolicy.getChatPolicy().getChatServerConversationHistoryPeriod() > 0
                && System.currentTimeMillis() - lastHistoryCheck > 15 * 60 * 1000) {
            LyncAppDetails lyncAppDetails = LyncAppDetails.getLatest();

            if (lyncAppDetails != null
                    && "Enabled".equals(lyncAppDetails.getConversationHistoryEnabled())
                    && !TextUtils.isEmpty(lyncAppDetails.getConversationLogs())) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ConversationLogFetcher.getInstance().fetchConversationHistory();
                    }
                }).start();
            }
        }
    }

    private void handleException(Exception e) {
        // On an auth failure the loop is stopped first, so the static flag is clear.
        // Authentication then runs synchronously on this thread. If EVENT_STATUS is
        // EVENT_SUCCESSFUL, startService reaches handleStartCommand, where canStart is true and a
        // new handler is built. This loop exits once this method returns.
        if (e instanceof ChatHeaderException) {
            FileLogger.warn(TAG, "Auth failure while running event handler");
            // if authentication exception auth again and restart event handler
            stop();

            ChatDataProvider chatDataProvider = ChatNetworkHelperFactory.createNetworkHelper();

            if (null != chatDataProvider) {
                Bundle bundle = chatDataProvider.authenticate(AccountDetails.loadAccount());
                String errorCode = bundle != null ? bundle.getString("EVENT_STATUS") : null;

                if (null != errorCode && "EVENT_SUCCESSFUL".equals(errorCode)) {
                    FileLogger.debug(TAG, "Auth succeeded, restarting event handler");

                    Context context = MaaS360SecureChatApplication.getInstance();
                    Intent intent = new Intent(context, EventHandlerService.class);
                    context.startService(intent);
                }
            }
        } else if (e instanceof ChatConfigException) {
            // A read timeout is only logged, and the loop polls again.
            FileLogger.debug(TAG, "Read time out occurred on event channel");
        } else if (e instanceof ChatSessionException) {
            FileLogger.warn(TAG, "Host not reachable");
        } else if (e instanceof ChatLimitException) {
            // If application end point expired, reset the same.
            FileLogger.debug(TAG, "Lync application end point expired, resetting");
            // An expired application endpoint stops the loop, then sets up a new app session and,
            // on success, the current session. This branch does not start the service again
            // itself.
            stop();
            ChatDataProvider chatDataProvider = ChatNetworkHelperFactory.createNetworkHelper();

            if (null != chatDataProvider) {
                Bundle bundle = chatDataProvider.setupAppSession();
                String errorCode = bundle != null ? bundle.getString("EVENT_STATUS") : null;

                if (null != errorCode && "EVENT_SUCCESSFUL".equals(errorCode)) {
                    FileLogger.debug(TAG, "App session setup succeeded, doing session setup");
                    chatDataProvider.setupCurrentSession(0);
                } else {
                    FileLogger.debug(TAG, "App session setup failed");
                }
            }
        } else if (e instanceof ChatWrapperException) {
            // The loop is stopped before the certificate error is handed to ChatPolicyHelper.
            stop();
            // there is a certificate exception
            FileLogger.warn(TAG, "Certificate Exception while running event handler");
            ChatPolicyHelper.handleUntrustedCertificate((ChatWrapperException) e);
        } else if (e instanceof NullPointerException) {
            // Unlike the other recovery branches, this one does not call stop() on this instance.
            // It restarts the service through stopService followed by startService.
            FileLogger.warn(TAG, "Nullpointer Exception while running event handler");
            // Restart the event handler service
            Intent eventHandlerService = new Intent(MaaS360SecureChatApplication.getInstance(), EventHandlerService.class);
            MaaS360SecureChatApplication.getInstance().stopService(eventHandlerService);
            MaaS360SecureChatApplication.getInstance().startService(eventHandlerService);
        } else {
            // Any other exception is logged, and the loop keeps polling.
            FileLogger.error(TAG, e, " Exception while running event handler");
        }
    }

    private void processSenders(EventContainer eventContainer) {
        // Senders are handled in array order. A null or empty sender array is only logged.
        if (eventContainer != null && eventContainer.getSenders() != null && eventContainer.getSenders().length > 0) {

            for (int j = 0; j < eventContainer.getSenders().length; j++) {
                EventSender eventSender = eventContainer.getSenders()[j];
                dispatchSender(eventSender);
            }
        } else {
            FileLogger.debug(TAG, " No event senders received on channel");
        }

    }

    private void dispatchSender(EventSender sender) {
        if (sender != null) {
            // need to check the sender rel to decide how to process the event
            switch (sender.getRel()) {
                case "communication":
                    handleCommunicationSender(sender);
                    break;
                case "me":
                    handleMeSender(sender);
                    break;
                case "conversation":
                    handleConversationSender(sender);
                    break;
                case "people":
                    handlePeopleSender(sender);
                    break;
                default:
                    FileLogger.debug(TAG, "Unknown event sender received on the event channel : ", sender.getRel());
                    break;
            }
        }
    }

    private void handleCommunicationSender(EventSender communcationSender) {
        if (communcationSender != null && communcationSender.getEvents() != null && communcationSender.getEvents().length > 0) {
            int length = communcationSender.getEvents().length;
            for (int counter = 0; counter < length; counter++) {
                Event eventReceived = communcationSender.getEvents()[counter];
                processEvent(eventReceived);
            }
        } else {
            FileLogger.debug(TAG, "No events associated with communication sender");
        }
    }

    private void handleConversationSender(EventSender conversationSender) {
        if (conversationSender != null && conversationSender.getEvents() != null && conversationSender.getEvents().length > 0) {

            int length = conversationSender.getEvents().length;
            for (int counter = 0; counter < length; counter++) {
                Event event = conversationSender.getEvents()[counter];
                processEvent(event);
            }
        } else {
            FileLogger.debug(TAG, "No events associated with conversation sender");
        }
    }

    private void handleMeSender(EventSender meSender) {
        if (meSender != null && meSender.getEvents() != null && meSender.getEvents().length > 0) {
            int length = meSender.getEvents().length;
            for (int counter = 0; counter < length; counter++) {
                Event eventReceived = meSender.getEvents()[counter];
                processEvent(eventReceived);
            }
        } else {
            FileLogger.debug(TAG, "No events associated with me sender");
        }
    }

    private void handlePeopleSender(EventSender eventSender) {
        // Collects distinct contact hrefs so presence is fetched once per batch. For example,
        // three "updated" contact events for two contacts give a two-entry list and one
        // updateContactPresence call after the loop.
        List<String> updatedContact = new ArrayList<String>();
        if (eventSender != null && eventSender.getEvents() != null && eventSender.getEvents().length > 0) {
            for (int counter = 0; counter < eventSender.getEvents().length; counter++) {
                Event event = eventSender.getEvents()[counter];
                //get contact update presence
                if (event != null && "updated".equals(event.getType()) && event.getIn() != null && "contact".equals(event.getIn().getRel())
                        && event.getIn().getHref() != null && !updatedContact.contains(event.getIn().getHref())) {
                    updatedContact.add(event.getIn().getHref());
                }

                // An updated presenceSubscription link is extended immediately, one call for each
                // such event.
                if (event != null && event.getLink() != null && "updated".equals(event.getType())
                        && "presenceSubscription".equals(event.getLink().getRel())) {
                    FileLogger.debug(TAG, "Extending presence subscription: " + event.getLink().getHref());
                    chatManager.extendPresenceSubscription(event.getLink().getHref());
                }
            }
        }

        //get updated contact presence.
        if (!updatedContact.isEmpty()) {
            chatManager.updateContactPresence(updatedContact, 0);
        }
    }

    private void processEvent(Event event) {
        // Events without a link are skipped. The link rel picks the handler, and unknown rels are
        // ignored without logging.
        if (event != null && event.getLink() != null) {
            String eventRel = event.getLink().getRel();
            FileLogger.debug(TAG, "Processing event ", eventRel);

            // A participant event with no "in" resource is a roster change, dispatched by type.
            // One inside typingParticipants is a typing start or stop. A participant event inside
            // any other resource is ignored.
            if ("participant".equals(eventRel) && event.getIn() == null) {
                if ("added".equals(event.getType())) {
                    ConversationEventHandler.onParticipantAdded(event);
                } else if ("deleted".equals(event.getType())) {
                    ConversationEventHandler.onParticipantRemoved(event);
                } else if ("updated".equals(event.getType())) {
                    ConversationEventHandler.onParticipantUpdated(event);
                }
            } else if ("participant".equals(eventRel) && event.getIn() != null) {
                if ("typingParticipants".equals(event.getIn().getRel())) {
                    if ("added".equals(event.getType())) {
                        ConversationEventHandler.onTypingStarted(event);
                    } else if ("deleted".equals(event.getType())) {
                        ConversationEventHandler.onTypingStopped(event);
                    }
                }
            } else if ("participantMessaging".equals(eventRel)) {
                // participantMessaging events are ignored
            }
            else if ("messagingInvitation".equals(eventRel)) {
                handleMessagingInvitationEvent(event);
            }
            else if ("message".equals(eventRel)) {
                handleMessageEvent(event);
            }
            else if ("presence".equals(eventRel)) {
                ConversationEventHandler.onPresenceUpdated(event);
            }
            else if ("onlineMeetingInvitation".equals(eventRel)) {
                handleOnlineMeetingEvent(event);
            }
            else if ("messaging".equals(eventRel)) {
                ConversationEventHandler.onMessagingEvent(event);
            }
            else if ("missedItems".equals(eventRel)) {
                ConversationEventHandler.onMissedItems(event);
            }
            else if ("conversation".equals(eventRel)) {
                ConversationEventHandler.onConversationDeleted(event);
            }
            else if ("onlineMeeting".equals(eventRel)) {
                ConversationEventHandler.onOnlineMeetingEvent(event);
            }
        }
    }

    private void handleMessageEvent(Event event) {
        if (event != null) {
            // Any message activity cancels and re-arms the stop alarm. It is pushed 15 minutes out
            // in wake-up mode while backgrounded, and cleared otherwise.
            alarmIntent = resetStopAlarm(alarmIntent);

            Message message;
            boolean isValid = false;

            if (event.getEmbeddedResource() != null && event.getEmbeddedResource().getMessage() != null) {
                isValid = true;
                message = event.getEmbeddedResource().getMessage();
            } else {
                // Without an embedded message, the message is fetched through its href. That
                // network call blocks the poll thread until it returns.
                message = chatManager.getMessage(event.getLink().getHref(), 0);
                if (message != null) {
                    isValid = true;
                }
            }

            if (message == null || !isValid) {
                return;
            }

            // Incoming messages go to onMessageSendCompleted and outgoing ones to
            // onOutgoingMessageResult. Any other direction is dropped.
            if ("Incoming".equals(message.getDirection())) {
                FileLogger.info(TAG, "Incoming message");

                ConversationEventHandler.onMessageSendCompleted(message, event.getType(), event.getStatus(), event.getReason());
            } else if ("Outgoing".equals(message.getDirection())) {
                FileLogger.info(TAG, "Outgoing message");

                ConversationEventHandler.onOutgoingMessageResult(message, event.getType(), event.getStatus(), event.getReason());
            }
        }
    }

    private void handleMessagingInvitationEvent(Event event) {
        if (event != null) {
            alarmIntent = resetStopAlarm(alarmIntent);

            boolean isValid = false;
            ConversationInvitation invite;

            // An embedded invitation is accepted as is. A fetched invitation is rejected when it
            // is null or its state is EVENT_FAILED.
            if (event.getEmbeddedResource() != null && event.getEmbeddedResource().getMessagingInvitation() != null) {
                invite = event.getEmbeddedResource().getMessagingInvitation();
                isValid = true;
            } else {
                invite = chatManager.getMessagingInvitation(event.getLink().getHref(), 0);
                if (invite == null || ("EVENT_FAILED".equals(invite.getState()))) {
                    FileLogger.debug(TAG, "Getting messaging invitation details failed");
                } else {
                    isValid = true;
                }
            }

            if (!isValid || invite == null) {
                return;
            }

            // The direction picks between the incoming and outgoing callbacks. Other directions
            // are dropped.
            if ("Incoming".equals(invite.getDirection())) {
                FileLogger.info(TAG, "Incoming messaging invitation");
                ConversationEventHandler.onIncomingMessageInvite(invite, event.getType(), event.getStatus(), event.getReason());
            } else if ("Outgoing".equals(invite.getDirection())) {
                FileLogger.info(TAG, "Outgoing messaging invitation");
                ConversationEventHandler.onOutgoingMessageInvite(invite, event.getType(), event.getStatus(), event.getReason());
            }
        }
    }

    private void handleOnlineMeetingEvent(Event event) {
        if (event != null) {
            // The same embedded-or-fetched rule as for messaging invitations applies. Outgoing
            // online-meeting invitations go to onEmptyInvite.
            alarmIntent = resetStopAlarm(alarmIntent);

            boolean isValid = false;
            ConversationInvitation invite;

            if (event.getEmbeddedResource() != null && event.getEmbeddedResource().getOnlineMeetingInvitation() != null) {
                invite = event.getEmbeddedResource().getOnlineMeetingInvitation();
                isValid = true;
            } else {
                invite = chatManager.getOnlineMeetingInvitation(event.getLink().getHref(), 0);
                if (invite == null || ("EVENT_FAILED".equals(invite.getState()))) {
                    FileLogger.debug(TAG, "Getting online meeting invitation details failed");
                } else {
                    isValid = true;
                }
            }

            if (!isValid || invite == null) {
                return;
            }

            if ("Incoming".equals(invite.getDirection())) {
                FileLogger.info(TAG, "Incoming online meeting invitation");
                ConversationEventHandler.onIncomingOnlineMeetingInvite(invite, event.getType(), event.getStatus(), event.getReason());
            } else if ("Outgoing".equals(invite.getDirection())) {
                FileLogger.info(TAG, "Outgoing online meeting invitation");
                ConversationEventHandler.onEmptyInvite(invite, event.getType(), event.getStatus(), event.getReason());
            }
        }
    }

    /**
     * Sets the stop flag on eventhandler, so that event handler stops execution
     */
    public void stop() {
        // Clearing the static flag makes canStart true at once, so a new handler can be built
        // before this loop has left its current blocking poll.
        FileLogger.debug(TAG, "Stopping lync event handler");
        stopRequested = true;
        running = false;
    }

    public static boolean canStart() {
        return !running;
    }

    /**
     * Callers pass the app base URL as eventsHref and the auth token as dialogCookie. A failure
     * here is only logged. ucwaApi then keeps its old value, null on a fresh instance, and the
     * first getEvents call throws NullPointerException, which handleException answers by
     * restarting the service.
     */
    private void setupApi(String eventsHref, String dialogCookie, String contentType) {
        try {
            this.requestInterceptor = new UCWARequestInterceptor();
            this.errorHandler = new UCWAErrorHandler();
            this.restAdapter = new RestAdapter.Builder().setRequestInterceptor(this.requestInterceptor)
                    .setEndpoint(eventsHref).setErrorHandler(this.errorHandler)
                    .setClient(new CustomRetrofitHttpUrlConnectionClient())
                    .build();
            this.ucwaApi = this.restAdapter.create(IMaaS360SecureChatUCWAAPIInterface.class);
            this.requestInterceptor.setAuthorization(dialogCookie);

            // The content type is applied only when it is non-null and non-empty.
            if (!(contentType == null || contentType.isEmpty()))
                this.requestInterceptor.setContentType(contentType);
        } catch (Exception e) {
            FileLogger.error(TAG, e, " Error while setting up request params");
        }
    }

    /**
     * Returns null, scheduling nothing, when there is no account or no settings, when the sync
     * mode is not WAKE_UP, or when the app is in the foreground. Otherwise it returns a broadcast
     * PendingIntent (request code 0) for this class's receiver with the stop action. The alarm
     * fires 900,000 ms of elapsed realtime later and wakes the device. The argument is replaced,
     * not reused.
     */
    private static PendingIntent scheduleStopAlarm(PendingIntent existingAlarmIntent) {
        AccountDetails accountDetails = AccountDetails.loadAccount();
        SettingInfo settings;

        if (accountDetails != null && !TextUtils.isEmpty(accountDetails.getSettings())) {
            settings = SettingInfo.fromJson(accountDetails.getSettings());
        } else {
            // no settings present, exit
            return null;
        }

        if (MaaS360ChatPolicy.ChatSyncMode.WAKE_UP.ordinal() == settings.getSyncMode()
                && !ActivityTracker.getInstance().isInForeground()) {
            FileLogger.debug(TAG, "Scheduling alarm to stop event handler service");
            Context context = MaaS360SecureChatApplication.getInstance();
            Intent stopIntent = new Intent(context, EventHandlerBroadcastReceiver.class);
            stopIntent.setAction("ACTION_STOP_EVENT_HANDLER_SERVICE");

            existingAlarmIntent = PendingIntent.getBroadcast(context, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                    + (15 * 60 * 1000), existingAlarmIntent);
            return existingAlarmIntent;
        }

        return null;
    }

    /**
     * Cancels the given alarm, if any, and then schedules afresh. The result can be null, in which
     * case no alarm remains.
     */
    private static PendingIntent resetStopAlarm(PendingIntent existingAlarmIntent) {
        if (existingAlarmIntent != null) {
            FileLogger.debug(TAG, "Cancelling alarm for shutting down event handler, so that it can be reset");

            AlarmManager alarm = (AlarmManager) MaaS360SecureChatApplication.getInstance()
                    .getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(existingAlarmIntent);
            existingAlarmIntent = null;
        }
        return scheduleStopAlarm(existingAlarmIntent);
    }

    public PendingIntent getAlarmIntent() {
        // Returns the static alarm, which is the same for every instance.
        return alarmIntent;
    }

    /**
     * Handles the foreground-change broadcast and the stop-alarm broadcast, and ignores both until
     * the application reports chat ready.
     */
    public static class EventHandlerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            FileLogger.debug(TAG, "Broadcast received : " + action);

            if (!MaaS360SecureChatApplication.getInstance().isChatReady()) {
                FileLogger.debug(TAG, "Application not ready for use and broadcast received, returning");
                return;
            }

            if ("com.zalrenex.maas360.android.securechat.APP_FOREGROUND_STATE_CHANGED".equals(action)) {
                // Coming to the foreground cancels the pending stop alarm. Going to the background
                // arms one through scheduleStopAlarm, which still requires wake-up sync mode.
                if (ActivityTracker.getInstance().isInForeground()) {
                    FileLogger.debug(TAG, "App in foreground cancel any intent to stop event handler");

                    if (alarmIntent != null) {
                        FileLogger.debug(TAG, "Cancelling alarm for shutting down event handler");

                        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        alarm.cancel(alarmIntent);
                        alarmIntent = null;
                    }
                } else {
                    alarmIntent = scheduleStopAlarm(alarmIntent);
                }
            } else if ("ACTION_STOP_EVENT_HANDLER_SERVICE".equals(action)) {
                // When the alarm fires, both the event-handler and the outgoing-message services
                // are stopped. The "1" marks that a setting caused the stop, and run resets it to
                // "0".
                context.stopService(new Intent(context, EventHandlerService.class));
                context.stopService(new Intent(context, OutgoingMessageService.class));
                ProfileKeyStore.put("eventHandlerStoppedDueToSetting", "1");
            }
        }
    }

    public static boolean handleGcmData(Bundle data) {
        // Acts only when no loop is marked running. The push values "si", "sn" and "ii" are read
        // as company id, sender name and conversation id. A conversation unknown to
        // ServerConversation is recorded as missed. The method returns true in every case.
        if (LyncEventHandler.canStart() && data != null) {
            String companyId = data.getString("si");
            String senderName = data.getString("sn");
            String conId = data.getString("ii");

            ServerConversation conv = ServerConversation.getServerConversation(conId);

            if (conv == null) {
                FileLogger.debug(TAG, "Event handler not running, inserting GCM notification data");
                ConversationEventHandler.addMissedConversation(new Participant(senderName, companyId), conId);
            }
        }
        return true;
    }

    public static void setLastHistoryCheck(long lastCheck) {
        LyncEventHandler.lastHistoryCheck = lastCheck;
    }
}
