/*
 * Turns server conversation events into local state: presence, sent-message results, message and
 * online-meeting invitations, participant changes, typing, messaging state, missed items,
 * conversation deletion and online-meeting details. The results are written as rows for local
 * conversations, server conversations, participants, contacts and chat messages, and sent to the
 * UI as local broadcasts and content-change notifications. Most handlers pull the server
 * conversation id out of an href with a ConversationPatterns regex (group 1), look up the
 * ServerConversation row by it, and reach the LocalConversation through that row's local id.
 * Invitation handlers branch on the event type ("started", "updated", "completed") and then on
 * status and the reason code/subcode. A resource that is not embedded in the event is fetched
 * through a new chat manager with 0 as the second argument.
 */
package unnamed;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.AvailabilityResource;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Conversation;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ConversationAttendees;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ConversationAttendeesEmbeddedResource;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ConversationInvitation;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Event;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.EventContainer;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Href;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Message;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Messaging;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.MissedConversations;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.MissedItems;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.OnlineMeeting;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Participant;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Reason;
import com.zalrenex.maas360.android.securechat.services.outgoingmsgservice.OutgoingMessageService;

import java.util.regex.Matcher;

/**
 * All members are static and the only field is the log tag, so handlers share no in-memory state;
 * they interact only through the database rows they read and write and through the broadcasts they
 * send.
 */
public class ConversationEventHandler
{
    private static final String TAG = ConversationEventHandler.class.getSimpleName();
    
    /**
     * Only an event whose type is exactly "updated" does anything; its link href is the presence
     * resource, which is fetched, normalized and then stored as the account's presence.
     */
    public static void onPresenceUpdated(Event presenceEvent)
    {
        // A null event returns before the chat manager is even created.
        if (presenceEvent == null)
        {
            return;
        }
        
        LyncChatManager dataServiceManager = new LyncChatManager();
        
        if ("updated".equals(presenceEvent.getType()))
        {
            FileLogger.debug(TAG, "User's presence updated, fetching new presence data");
            // A null fetch result leaves the stored presence unchanged; only a non-null resource
            // reaches AccountDetails.updatePresence.
            AvailabilityResource presenceRes = dataServiceManager.getPresence(
                    presenceEvent.getLink().getHref(), 0);
            if (presenceRes != null)
            {
                AccountDetails.updatePresence(LyncUtils.normalizePresence(presenceRes
                        .getAvailability()));
            }
        }
    }
    
    /**
     * Stores a successfully sent message as a chat row in the local conversation that owns its
     * server conversation. Only type "completed" with status exactly "Success" (case-sensitive)
     * reaches the insert; any other type or status, and every reason, is ignored. The self href of
     * the message is the key: it yields the server conversation id and is passed on to the new
     * row.
     */
    public static void onMessageSendCompleted(Message sentMessage, String type, String status,
            Reason reason)
    {
        if ("completed".equals(type))
        {
            if (!TextUtils.isEmpty(status))
            {
                if ("Success".equals(status))
                {
                    // Stays empty when the self href does not match
                    // CONVERSATION_MESSAGING_PATTERN; the lookup below is then made with the empty
                    // id.
                    String serverConversationId = "";
                    
                    // This href is passed into the new ChatMessage at the insert below; the result
                    // handlers later in this file find rows with ChatMessage.findByServerId using
                    // a message or invitation self href.
                    String sentMessagehref = sentMessage.getLinks().getSelf().getHref();
                    Matcher convIdMatcher = ConversationPatterns.CONVERSATION_MESSAGING_PATTERN
                            .matcher(sentMessagehref);
                    if (convIdMatcher.find())
                    {
                        serverConversationId = convIdMatcher.group(1);
                    }
                    
                    ServerConversation serverConversation = ServerConversation
                            .getServerConversation(serverConversationId);
                    // Without a matching server conversation nothing is inserted and no broadcast
                    // or notification is sent; the message is only logged.
                    if (serverConversation == null)
                    {
                        FileLogger
                                .debug(TAG,
                                        "There is no corresponding server conversation locally for this message, this should not happen");
                    }
                    else
                    {
                        // The participant link names the other side of the message;
                        // PARTICIPANT_PATTERN group 1 is given a SIP prefix by addSipPrefix. If
                        // the pattern does not match, the recipient stays an empty string and is
                        // stored that way.
                        String recipientHref = sentMessage.getLinks().getParticipant().getHref();
                        String recipient = "";
                        Matcher participantMatcher = ConversationPatterns.PARTICIPANT_PATTERN
                                .matcher(recipientHref);
                        if (participantMatcher.find())
                        {
                            recipient = participantMatcher.group(1);
                            recipient = LyncUtils.addSipPrefix(recipient);
                        }
                        
                        // Only plain-text content is fetched, through Message.getMessageContent on
                        // the plain-message href, and trailing CR/LF is then trimmed. A message
                        // with neither link is still stored, with empty content.
                        String messageContent = "";
                        if (sentMessage.getLinks().getPlainMessage() != null)
                        {
                            messageContent = Message
                                    .getMessageContent(sentMessage.getLinks().getPlainMessage()
                                            .getHref());
                            messageContent = LyncUtils.trimTrailingCrlf(messageContent);
                        }
                        else if (sentMessage.getLinks().getHtmlMessage() != null)
                        {
                            // HTML message content is not handled
                        }
                        
                        FileLogger.info(TAG,
                                " The current viewed conversation is  "
                                        + ChatNavigationController.getSelectedConversationId());
                        FileLogger.info(
                                TAG,
                                " the local id of the server conversation is "
                                        + serverConversation.getLocalConvId());
                        
                        // The message counts as read only when its local conversation is the one
                        // selected in ChatNavigationController; for example, selected id 12 and
                        // local id 12 give "read", and selected 12 with local 15 gives "unread".
                        String readStatus;
                        if (ChatNavigationController.getSelectedConversationId().longValue() == serverConversation
                                .getLocalConvId())
                        {
                            readStatus = "read";
                        }
                        else
                        {
                            readStatus = "unread";
                        }
                        
                        // chatStatus is 2 when this local conversation is NotificationController's
                        // active conversation or notifications are switched off, otherwise 0; for
                        // example, active id 7, local id 7 gives 2, and active 7, local 9 with
                        // notifications shown gives 0.
                        int chatStatus;
                        if (serverConversation.getLocalConvId() == NotificationController
                                .getInstance().getActiveConversationId()
                                || !NotificationController.getInstance().isShowNotifications())
                        {
                            chatStatus = 2;
                        }
                        else
                        {
                            chatStatus = 0;
                        }
                        
                        // The row is stamped with the current time and type "text", and carries
                        // the server conversation id and the self href next to the local id.
                        ChatMessage
                                .insert(ChatMessage
                                        .toValues(new ChatMessage(serverConversation
                                                .getLocalConvId(), serverConversationId,
                                                messageContent, readStatus, "text", recipient,
                                                System.currentTimeMillis(), sentMessagehref,
                                                chatStatus)));
                        
                        // The bundle key and the action string must match what the receiver reads;
                        // onTypingStopped sends the same action with the same key, but fills it
                        // with the participant's display name, not the SIP username used here.
                        Bundle data = new Bundle();
                        data.putString("TYPING_PARTICIPANT_NAME",
                                LyncUtils.getSipUsername(recipient));
                        
                        BroadcastSender
                                .sendLocalBroadcast(
                                        "STOP_SHOWING_PARTICIPANT_TYPING_ACTION",
                                        data);
                        
                        // The message list is told to reload only when this conversation is not
                        // the active one.
                        if (serverConversation.getLocalConvId() != NotificationController
                                .getInstance().getActiveConversationId())
                        {
                            MaaS360SecureChatApplication
                                    .getInstance()
                                    .getContentResolver()
                                    .notifyChange(MessageContract.NOTIFICATION_URI, null);
                        }
                    }
                }
            }
        }
        
    }
    
    /**
     * Handles the completion of an outgoing message and updates its state.
     */
    public static void onOutgoingMessageResult(Message outgoingInvite, String type, String status,
            Reason reason)
    {
        // Only "completed" events are handled. "Success" marks the chat row found by the message's
        // self href as "success". "Failure" marks it "failed", or "msgFailedEvictAll" when the
        // reason is Informational/Ended (case-insensitive) and the row belongs to a group
        // conversation. Status is compared case-sensitively and an empty status does nothing.
        if ("completed".equals(type))
        {
            if (!TextUtils.isEmpty(status))
            {
                if ("Success".equals(status))
                {
                    FileLogger.info(TAG, "Message sent successful");
                    
                    // The row is matched on the message's self href; when none matches, nothing is
                    // updated.
                    ChatMessage chatMessage = ChatMessage.findByServerId(outgoingInvite.getLinks()
                            .getSelf().getHref());
                    if (chatMessage != null)
                    {
                        OutgoingMessageService.updateMessageState(chatMessage.getRowId(),
                                "success");
                    }
                    
                }
                else if ("Failure".equals(status))
                {
                    FileLogger.debug(TAG, "Message sent failed");
                    
                    // The row is looked up before the reason is inspected because the group check
                    // needs its local conversation id.
                    ChatMessage chatMessage = ChatMessage.findByServerId(outgoingInvite.getLinks()
                            .getSelf().getHref());
                    String messageState = "failed";
                    if (reason != null)
                    {
                        FileLogger.debug(TAG, "Message sent failed due to code : ",
                                reason.getCode(), "subcode : ", reason.getSubcode());
                        // The chatMessage null check comes last in this condition, and it is what
                        // keeps LocalConversation.findById from being called for an unknown
                        // message.
                        if ("Informational".equalsIgnoreCase(reason.getCode())
                                && "Ended".equalsIgnoreCase(reason.getSubcode())
                                && chatMessage != null)
                        {
                            // The type comparison is case-sensitive; a "oneOnOne" conversation
                            // keeps the plain "failed" state even when the conversation ended.
                            if (LocalConversation.findById(chatMessage.getLocalConvId()).getType()
                                    .equals("group"))
                            {
                                // convStatus 1 is the value this file also writes for group
                                // conversations that were ended, that the local user was ejected
                                // from, or that have no active participants left.
                                ContentValues localConversationCv = new ContentValues();
                                localConversationCv.put("convStatus", 1);
                                LocalConversation.update(chatMessage.getLocalConvId(),
                                        localConversationCv);
                                // Only this branch changes the state from "failed" to
                                // "msgFailedEvictAll"; every other failure reason keeps "failed".
                                messageState = "msgFailedEvictAll";
                            }
                        }
                    }
                    
                    // This check is reached for every failure, but the conversation update above
                    // can only have run when a row was found.
                    if (chatMessage != null)
                    {
                        OutgoingMessageService.updateMessageState(chatMessage.getRowId(), messageState);
                    }
                }
            }
        }
    }
    
    /**
     * This method gets called when we get a messageInvite, which in normal
     * cases is coming for the first time in this conversation
     */
    public static void onIncomingMessageInvite(ConversationInvitation incomingInvite, String type,
            String status, Reason reason)
    {
        // The manager is used only in the "started" branch, to fetch the initiator when it is not
        // embedded and to accept the invitation.
        LyncChatManager dataServiceManager = new LyncChatManager();
        // On "started" the handler resolves the initiator and parses the conversation id. If no
        // server conversation exists yet, it finds or creates the one-on-one local conversation
        // for the initiator's URI and saves the contact and participant. It then inserts the
        // server conversation, notifies the conversation list, and accepts the invitation when the
        // app is in the foreground.
        if ("started".equals(type))
        {
            FileLogger.info(TAG, "Incoming msg invite event started");
            // The initiator resource is taken from the embedded resource or
            // fetched from the from href
            Participant fromResource = null;
            boolean isFromResourceResolved = false;
            // The embedded initiator is preferred because it needs no network call; the from-link
            // is fetched only when nothing is embedded.
            if (incomingInvite.getEmbeddedResource() != null
                    && incomingInvite.getEmbeddedResource().getFrom() != null)
            {
                fromResource = incomingInvite.getEmbeddedResource().getFrom();
                isFromResourceResolved = true;
            }
            else if (incomingInvite.getLinks().getFrom() != null)
            {
                fromResource = dataServiceManager.getParticipant(incomingInvite.getLinks()
                        .getFrom().getHref(), 0);
                if (fromResource != null)
                {
                    isFromResourceResolved = true;
                }
            }
            
            // When neither source yields a participant, the invitation is dropped without any log
            // line.
            if (isFromResourceResolved && fromResource != null)
            {
                String conversationId = "";
                // Without a conversation link nothing is stored, even though the initiator was
                // resolved.
                if (incomingInvite.getLinks().getConversation() != null)
                {
                    String conversationfHref = incomingInvite.getLinks().getConversation().getHref();
                    Matcher convIdMatcher = ConversationPatterns.CONVERSATION_PATTERN
                            .matcher(conversationfHref);
                    if (convIdMatcher.find())
                    {
                        conversationId = convIdMatcher.group(1);
                    }
                    
                    // An href that does not match CONVERSATION_PATTERN leaves the id empty; the
                    // handler then only warns.
                    if (TextUtils.isEmpty(conversationId))
                    {
                        FileLogger.warn(TAG, "Conversation id empty for new received invite");
                    }
                    else
                    {
                        ServerConversation serverConversation = ServerConversation
                                .getServerConversation(conversationId);
                        // This is the duplicate guard: a second "started" invitation for a
                        // conversation id already stored is ignored. Because the server
                        // conversation insert below runs only in the else branch, at most one row
                        // per conversation id is created here.
                        if (serverConversation != null)
                        {
                            FileLogger
                                    .debug(TAG,
                                            "Not doing anything about this incoming messageInvite, since the corresponding server conversation already exists. Probably a result of added messaging modality or because we got this from GCM also");
                        }
                        else
                        {
                            // The initiator's URI is used exactly as the server gives it, whereas
                            // onOutgoingMessageInvite adds the SIP prefix to the id it parses from
                            // the "to" href. Both values are then used to find the local
                            // conversation.
                            String partId = fromResource.getUri();
                            String partName = fromResource.getName();
                            // An empty display name falls back to the user part of the SIP URI, as
                            // returned by getSipUsername.
                            if (TextUtils.isEmpty(partName))
                            {
                                partName = LyncUtils.getSipUsername(partId);
                            }
                            
                            String msgStr = MaaS360SecureChatApplication.getInstance().getString(
                                    StringIds3.messaging_invite_text);
                            
                            // findIdByPartId signals "not found" with -1. Any positive id is an
                            // existing row to refresh. For any other value neither branch runs and
                            // that id is used as is for the rows below.
                            long localConversationId = LocalConversation.findIdByPartId(partId);
                            if (-1L == localConversationId)
                            {
                                // Need to add a new conversation on
                                // the local database
                                localConversationId = LocalConversation
                                        .insert(LocalConversation
                                                .toContentValues(new LocalConversation(
                                                        conversationId,
                                                        "oneOnOne", partName,
                                                        partId, msgStr, 0, System
                                                                .currentTimeMillis())));
                                
                            }
                            else if (localConversationId > 0L)
                            {
                                // An existing one-on-one row is pointed at the new server
                                // conversation, gets the invitation text and current time as its
                                // latest activity, and has convStatus reset to 0.
                                ContentValues updates = new ContentValues();
                                updates.put("latestServerConvId",
                                        conversationId);
                                updates.put("latestMsg", msgStr);
                                updates.put("lastUpdateTime",
                                        System.currentTimeMillis());
                                updates.put("convStatus", 0);
                                LocalConversation.update(localConversationId, updates);
                            }
                            // "Online" is only the default for an unknown contact; a known contact
                            // keeps its stored presence, so saving it again below does not
                            // overwrite presence with a guess.
                            String currPresence = "Online";
                            Contact2 dbContact = Contact2.findByChatUserId(fromResource.getUri());
                            if (dbContact != null)
                            {
                                currPresence = dbContact.getPresence();
                            }
                            
                            // The URI fills both of the first two contact fields and is paired
                            // with the resolved display name.
                            Contact2.saveContact(Contact2.toContentValues(new Contact2(fromResource
                                    .getUri(), fromResource.getUri(), currPresence, partName)));
                            ConversationParticipant.save(ConversationParticipant
                                    .toContentValues(new ConversationParticipant(
                                            localConversationId, partId, System.currentTimeMillis())));
                            
                            // The server conversation row is inserted after the local id is known
                            // because it carries that id. From then on, the handlers in this file
                            // that look up this conversation id, such as typing, participant and
                            // completion events, can reach the local row.
                            ServerConversation.insertServerConversation(ServerConversation
                                    .toContentValues(new ServerConversation(incomingInvite,
                                            conversationId, localConversationId)));
                            
                            // Notifying the conversation list URI makes any observer of the list
                            // reload and show the new or refreshed row.
                            MaaS360SecureChatApplication.getInstance().getContentResolver()
                                    .notifyChange(ConversationListUris.contentUri, null);
                            
                            // The invitation is accepted automatically only while the app is in
                            // the foreground; otherwise it stays pending and only the local rows
                            // exist.
                            if (ActivityTracker.getInstance().isInForeground())
                            {
                                dataServiceManager.acceptInvite(localConversationId, 0);
                            }
                        }
                    }
                }
                
            }
        }
        else if ("updated".equals(type))
        {
            // Updated invitations need no handling
        }
        else if ("completed".equals(type))
        {
            // On completion, the invitation's state is copied into the server conversation's
            // "status" column. A failure may also add an event message to the local conversation,
            // depending on the reason.
            FileLogger.info(TAG, "incoming message invitation event completed with status : ",
                    status);
            if (!TextUtils.isEmpty(status))
            {
                if ("Success".equals(status))
                {
                    // On success a missing conversation link simply skips the update, and no event
                    // message is written.
                    if (incomingInvite.getLinks().getConversation() != null)
                    {
                        String conversationfHref = incomingInvite.getLinks().getConversation()
                                .getHref();
                        String conversationId = null;
                        Matcher convIdMatcher = ConversationPatterns.CONVERSATION_PATTERN
                                .matcher(conversationfHref);
                        if (convIdMatcher.find())
                        {
                            conversationId = convIdMatcher.group(1);
                        }
                        // The id starts as null here, not as an empty string; TextUtils.isEmpty
                        // treats both the same way.
                        if (TextUtils.isEmpty(conversationId))
                        {
                            FileLogger.warn(TAG, "Conversation id empty for updated invite");
                        }
                        else
                        {
                            ContentValues updateContentValues = new ContentValues();
                            updateContentValues.put("status", incomingInvite.getState());
                            ServerConversation.updateServerConversation(conversationId,
                                    updateContentValues);
                        }
                    }
                }
                else if ("Failure".equals(status))
                {
                    // Unlike the success branch, this branch reads the conversation link without
                    // first checking it for null.
                    String conversationfHref = incomingInvite.getLinks().getConversation()
                            .getHref();
                    String conversationId = null;
                    Matcher convIdMatcher = ConversationPatterns.CONVERSATION_PATTERN
                            .matcher(conversationfHref);
                    if (convIdMatcher.find())
                    {
                        conversationId = convIdMatcher.group(1);
                    }
                    if (TextUtils.isEmpty(conversationId))
                    {
                        FileLogger.warn(TAG, "Conversation id empty for updated invite");
                    }
                    else
                    {
                        ContentValues updateContentValues = new ContentValues();
                        // The state is stored before the reason is examined, so the failure is
                        // recorded even when no event message follows.
                        updateContentValues.put("status",
                                incomingInvite.getState());
                        ServerConversation.updateServerConversation(conversationId,
                                updateContentValues);
                        if (reason != null)
                        {
                            FileLogger.debug(TAG,
                                    "incoming Message invite failed with error code : ",
                                    reason.getCode(), " and subcode : ", reason.getSubcode());
                            // Both comparisons ignore case. ConnectedElsewhere adds an
                            // "inviteAcceptedElsewhere" event; a reason that the utility class's
                            // isCallFailure accepts adds "missedConversation". Both events are
                            // attributed to "localuser".
                            if ("Informational".equalsIgnoreCase(reason.getCode())
                                    && "ConnectedElsewhere".equalsIgnoreCase(reason
                                            .getSubcode()))
                            {
                                ServerConversation serverConversation = ServerConversation
                                        .getServerConversation(conversationId);
                                // The server conversation is looked up again by id because the
                                // update above returns nothing; its local id decides which
                                // conversation shows the event.
                                ChatMessage eventChatMsg = new ChatMessage(
                                        serverConversation.getLocalConvId(), conversationId,
                                        "inviteAcceptedElsewhere",
                                        "event",
                                        "localuser");
                                ChatMessage.insert(ChatMessage.toValues(eventChatMsg));
                            }
                            else if (LyncUtils.isCallFailure(reason.getCode(),
                                    reason.getSubcode()))
                            {
                                ServerConversation serverConversation = ServerConversation
                                        .getServerConversation(conversationId);
                                ChatMessage eventChatMsg = new ChatMessage(
                                        serverConversation.getLocalConvId(), conversationId,
                                        "missedConversation",
                                        "event",
                                        "localuser");
                                ChatMessage.insert(ChatMessage.toValues(eventChatMsg));
                            }
                        }
                    }
                }
                else
                {
                    // Any other non-empty status is only logged; an empty status falls through
                    // both checks and is ignored without a log line.
                    FileLogger.debug(TAG, " Unknown event status : ", status);
                }
            }
        }
        else
        {
            // Unknown
            FileLogger.debug(TAG, "Unknown event type : " + type);
        }
    }
    
    /**
     * Has the same four-parameter signature as the other invitation handlers and does nothing with
     * any of the arguments.
     */
    public static void onEmptyInvite(ConversationInvitation emptyInvite, String type, String status,
            Reason reason)
    {
        // Empty invitations are ignored
    }
    
    public static void onOutgoingMessageInvite(ConversationInvitation outgoingInvite, String type,
            String status, Reason reason)
    {
        // On "started" the handler links a newly sent invitation to local data. It parses the
        // conversation id and, only when no server conversation exists for it, finds or creates
        // the local conversation for the invitee. It then inserts the server conversation and
        // participant rows and stamps the already-stored outgoing chat message with the
        // conversation id.
        if ("started".equals(type))
        {
            FileLogger.info(TAG, "outgoing msg invite event started");
            if (outgoingInvite.getLinks().getConversation() != null)
            {
                String conversationfHref = outgoingInvite.getLinks().getConversation().getHref();
                String conversationId = "";
                Matcher convIdMatcher = ConversationPatterns.CONVERSATION_PATTERN
                        .matcher(conversationfHref);
                if (convIdMatcher.find())
                {
                    conversationId = convIdMatcher.group(1);
                }
                // An href that does not match CONVERSATION_PATTERN leaves the id empty, and the
                // invitation is then only logged.
                if (TextUtils.isEmpty(conversationId))
                {
                    FileLogger.warn(TAG, "Conversation id empty for newly sent invite");
                }
                else
                {
                    ServerConversation serverConversation = ServerConversation
                            .getServerConversation(conversationId);
                    // As in the incoming path, a server conversation that already exists for this
                    // id stops all further work, so repeated "started" events do not create
                    // duplicate rows.
                    if (serverConversation != null)
                    {
                        FileLogger
                                .debug(TAG,
                                        "Not doing anything about this outgoing messageInvite, since the corresponding server conversation already exists. Probably a result of added messaging modality");
                    }
                    else
                    {
                        // partId stays empty when the "to" link is missing or does not match
                        // PEOPLE_PATTERN; the local lookup below is then made with the empty id.
                        String partId = "";
                        if (outgoingInvite.getLinks().getTo() != null)
                        {
                            String toHref = outgoingInvite.getLinks().getTo().getHref();
                            Matcher partIdmatcher = ConversationPatterns.PEOPLE_PATTERN
                                    .matcher(toHref);
                            if (partIdmatcher.find())
                            {
                                // The people id in the href comes without the SIP prefix, so
                                // addSipPrefix is applied before it is compared with the
                                // participant ids stored on local rows.
                                partId = partIdmatcher.group(1);
                                partId = LyncUtils.addSipPrefix(partId);
                            }
                        }
                        // -1 means no local conversation exists for this invitee.
                        long localConversationId = LocalConversation.findIdByPartId(partId);
                        if (-1L == localConversationId)
                        {
                            // Need to create a local conversation entry
                            FileLogger
                                    .debug(TAG,
                                            " No local conversation for this outgoing invite, adding a new one. This should not have happened ideally");
                            // The fallback row uses the short LocalConversation constructor with
                            // the singular form of number_of_participants as its title. No format
                            // argument is passed, so only the plural form for a quantity of 1 is
                            // chosen.
                            localConversationId = LocalConversation.insert(LocalConversation
                                    .toContentValues(new LocalConversation(conversationId,
                                            "oneOnOne", MaaS360SecureChatApplication
                                                    .getInstance().getResources()
                                                    .getQuantityString(StringIds2.number_of_participants, 1),
                                                    partId)));
                        }
                        else if (localConversationId > 0L)
                        {
                            // Only latestServerConvId is refreshed here; latest message, time and
                            // convStatus stay as they were, whereas the incoming path updates all
                            // of them.
                            ContentValues updates = new ContentValues();
                            updates.put("latestServerConvId", conversationId);
                            LocalConversation.update(localConversationId, updates);
                        }
                        // Create a corresponding server conversation entry
                        ServerConversation.insertServerConversation(ServerConversation
                                .toContentValues(new ServerConversation(outgoingInvite,
                                        conversationId, localConversationId)));
                        
                        // The invitee is recorded as a participant of the local conversation with
                        // the current time.
                        ConversationParticipant.save(ConversationParticipant
                                .toContentValues(new ConversationParticipant(localConversationId,
                                        partId, System.currentTimeMillis())));
                        
                        // Precondition: a chat message whose server id equals this invitation's
                        // self href must already exist, because its row id is used directly. The
                        // update gives that message the server conversation id it did not have
                        // when it was sent.
                        ChatMessage outgoingMessage = ChatMessage.findByServerId(outgoingInvite
                                .getLinks().getSelf().getHref());
                        ContentValues updateMessage = new ContentValues();
                        updateMessage.put("serverConvId", conversationId);
                        ChatMessage.updateById(updateMessage, outgoingMessage.getRowId());
                    }
                }
            }
        }
        else if ("completed".equals(type))
        {
            // On completion, the invitation's state is stored on the server conversation. The
            // message sent with the invitation is then set to "success" or to "msgFailedEvictAll",
            // depending on the status.
            FileLogger.info(TAG, "outgoing message invite event completed with status : ", status);
            if (!TextUtils.isEmpty(status))
            {
                if ("Success".equals(status))
                {
                    // Without a conversation link, a successful completion changes neither the
                    // server conversation nor the message state.
                    if (outgoingInvite.getLinks().getConversation() != null)
                    {
                        String conversationfHref = outgoingInvite.getLinks().getConversation()
                                .getHref();
                        String conversationId = null;
                        Matcher convIdMatcher = ConversationPatterns.CONVERSATION_PATTERN
                                .matcher(conversationfHref);
                        if (convIdMatcher.find())
                        {
                            conversationId = convIdMatcher.group(1);
                        }
                        if (TextUtils.isEmpty(conversationId))
                        {
                            FileLogger.warn(TAG, "Conversation id empty for updated invite");
                        }
                        else
                        {
                            ContentValues updateContentValues = new ContentValues();
                            updateContentValues.put("status",
                                    outgoingInvite.getState());
                            ServerConversation.updateServerConversation(conversationId,
                                    updateContentValues);
                            
                            // Update the state of the message sent with this invitation
                            ChatMessage chatMessage = ChatMessage.findByServerId(outgoingInvite
                                    .getLinks().getSelf().getHref());
                            if (chatMessage != null)
                            {
                                OutgoingMessageService.updateMessageState(chatMessage.getRowId(),
                                        "success");
                            }
                            
                        }
                    }
                    
                }
                else if ("Failure".equals(status))
                {
                    // Unlike the message-result handler, a failed outgoing invitation always marks
                    // its message "msgFailedEvictAll", whatever the reason, and the reason
                    // argument is never read.
                    if (outgoingInvite.getLinks().getConversation() != null)
                    {
                        String conversationfHref = outgoingInvite.getLinks().getConversation()
                                .getHref();
                        String conversationId = null;
                        Matcher convIdMatcher = ConversationPatterns.CONVERSATION_PATTERN
                                .matcher(conversationfHref);
                        if (convIdMatcher.find())
                        {
                            conversationId = convIdMatcher.group(1);
                        }
                        if (TextUtils.isEmpty(conversationId))
                        {
                            FileLogger.warn(TAG, "Conversation id empty for updated invite");
                        }
                        else
                        {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("status",
                                    outgoingInvite.getState());
                            ServerConversation.updateServerConversation(conversationId,
                                    contentValues);
                            ChatMessage chatMessage = ChatMessage.findByServerId(outgoingInvite
                                    .getLinks().getSelf().getHref());
                            if (chatMessage != null)
                            {
                                OutgoingMessageService.updateMessageState(chatMessage.getRowId(),
                                        "msgFailedEvictAll");
                            }
                        }
                    }
                }
                else
                {
                    // Any other non-empty status is only logged.
                    FileLogger.debug(TAG, " Unknown event status : ", status);
                }
            }
        }
        else
        {
            // Unknown
            FileLogger.debug(TAG, "Unknown event type : " + type);
        }
    }
    
    /**
     * Returns the href used to continue the event stream, checking the links in a fixed order:
     * next, then resume, then resync. For example, a container with both resume and resync links
     * yields the resume href. A null container, null links or none of the three all give null.
     */
    public static String getNextEventLink(EventContainer eventContainer)
    {
        // event._links.next.href
        if (eventContainer == null)
        {
            return null;
        }
        if (eventContainer.getLinks() != null)
        {
            if (eventContainer.getLinks().getNext() != null)
            {
                return eventContainer.getLinks().getNext().getHref();
            }
            else if (eventContainer.getLinks().getResume() != null)
            {
                return eventContainer.getLinks().getResume().getHref();
            }
            else if (eventContainer.getLinks().getResync() != null)
            {
                return eventContainer.getLinks().getResync().getHref();
            }
        }
        
        return null;
    }
    
    /**
     * Handles a participant joining a server conversation. The contact is always refreshed first.
     * In a group conversation the participant and a "participantAdded" event are added. A
     * one-on-one conversation that gains a new participant is split off: a new group local
     * conversation takes over the server conversation and gets both participants, the UI is told
     * to load it, and the event goes there.
     */
    public static void onParticipantAdded(Event participantAddedEvent)
    {
        if (participantAddedEvent != null)
        {
            if (participantAddedEvent.getLink() != null)
            {
                String participantHref = participantAddedEvent.getLink().getHref();
                LyncChatManager dataServiceManager = new LyncChatManager();
                // The participant is always fetched from the event's href; a null result only
                // logs, so no contact or conversation row changes.
                Participant addedParticipant = dataServiceManager.getParticipant(participantHref,
                        0);
                
                if (null == addedParticipant)
                {
                    FileLogger
                            .debug(TAG,
                                    "Participant expired, may be due to expiry of the server conversation");
                }
                else
                {
                    // Fall back to the SIP user name when the participant has no name
                    String partName = addedParticipant.getName();
                    // An empty display name falls back to the user part of the URI.
                    if (TextUtils.isEmpty(partName))
                    {
                        partName = LyncUtils.getSipUsername(addedParticipant.getUri());
                    }
                    String currPresence = "Online";
                    // The contact lookup uses the lower-cased URI from
                    // ChatPolicyHelper.toLowerCaseSafe, while the contact is saved with the URI as
                    // fetched. A stored contact keeps its presence; an unknown one is saved as
                    // "Online".
                    Contact2 dbContact = Contact2.findByChatUserId(ChatPolicyHelper
                            .toLowerCaseSafe(addedParticipant.getUri()));
                    if (dbContact != null)
                    {
                        currPresence = dbContact.getPresence();
                    }
                    Contact2.saveContact(Contact2.toContentValues(new Contact2(addedParticipant
                            .getUri(), addedParticipant.getUri(), currPresence, partName)));
                    
                    // The conversation id comes from the participant href itself, with
                    // CONVERSATION_PARTICIPANTS_PATTERN, not from a separate conversation link.
                    Matcher convIdMatcher = ConversationPatterns.CONVERSATION_PARTICIPANTS_PATTERN
                            .matcher(participantHref);
                    String conversationId = "";
                    if (convIdMatcher.find())
                    {
                        conversationId = convIdMatcher.group(1);
                    }
                    ServerConversation serverConversation = ServerConversation
                            .getServerConversation(conversationId);
                    // Without a matching server conversation, only the contact update above has
                    // taken effect.
                    if (serverConversation == null)
                    {
                        FileLogger
                                .debug(TAG,
                                        "There is no corresponding server conversation locally for this participant, this should not happen");
                    }
                    else
                    {
                        LocalConversation localConversation = LocalConversation
                                .findById(serverConversation.getLocalConvId());
                        // For group conversations the participant row and the event are added
                        // without first checking whether the participant is already recorded.
                        if ("group".equals(localConversation.getType()))
                        {
                            // Add the participant to the local group conversation
                            ConversationParticipant
                                    .save(ConversationParticipant
                                            .toContentValues(new ConversationParticipant(
                                                    localConversation.getId(), addedParticipant
                                                            .getUri(), System.currentTimeMillis())));
                            FileLogger.info(TAG, "New participant added to existing group");
                            ChatMessage eventChatMsg = new ChatMessage(
                                    localConversation.getId(), conversationId,
                                    "participantAdded", "event",
                                    addedParticipant.getUri());
                            ChatMessage.insert(ChatMessage.toValues(eventChatMsg));
                        }
                        else
                        {
                            // In a one-on-one conversation the existing partner already has a
                            // participant row, so a participant-added event for that partner
                            // returns here. Only a participant not yet recorded leads to the split
                            // into a group.
                            if (ConversationParticipant.findParticipant(
                                    localConversation.getId(), addedParticipant.getUri()) != null)
                            {
                                FileLogger
                                        .info(TAG,
                                                "New participant added already exists in conversation participant");
                                return;
                            }
                            // Convert the one-on-one conversation into a new local group
                            // conversation
                            FileLogger
                                    .debug(TAG,
                                            "New participant added to existing group, converting this to a new conversation locally");
                            // The group row is titled with the plural form of
                            // number_of_participants for quantity 2, with 2 as the format
                            // argument. It uses the same fixed participant id string that
                            // online-meeting group rows get.
                            long newLocalConversationId = LocalConversation
                                    .insert(LocalConversation
                                            .toContentValues(new LocalConversation(
                                                    conversationId, "group",
                                                    MaaS360SecureChatApplication.getInstance().getResources()
                                                            .getQuantityString(
                                                                    StringIds2.number_of_participants,
                                                                    2, 2),
                                                    "groupparticipantchatuserid")));
                            // -1 means the insert failed. The handler returns before any
                            // re-pointing, so the server conversation stays attached to the
                            // original one-on-one row, and only the contact update has happened.
                            if (newLocalConversationId == -1)
                            {
                                FileLogger
                                        .debug(TAG,
                                                "error creating a new local conversation for converting from one on one to group, returning");
                                return;
                            }
                            // The server conversation is moved to the new local row first. The old
                            // one-on-one then has its latestServerConvId emptied so it no longer
                            // points at this server conversation. The ContentValues object is
                            // cleared between the two updates so localConvId is not written into
                            // the local conversation row.
                            ContentValues values = new ContentValues();
                            values.put("localConvId",
                                    newLocalConversationId);
                            ServerConversation.updateServerConversation(conversationId, values);
                            values.clear();
                            values.put("latestServerConvId", "");
                            LocalConversation.update(localConversation.getId(), values);
                            // Add both participants to the new local conversation
                            ConversationParticipant
                                    .save(ConversationParticipant
                                            .toContentValues(new ConversationParticipant(
                                                    newLocalConversationId, addedParticipant
                                                            .getUri(), System.currentTimeMillis())));
                            // The one-on-one row's partId is its partner, so the group starts with
                            // exactly the newcomer and the former partner as participants.
                            ConversationParticipant.save(ConversationParticipant
                                    .toContentValues(new ConversationParticipant(
                                            newLocalConversationId, localConversation.getPartId(),
                                            System.currentTimeMillis())));
                            
                            // The broadcast carries the new local id under LOCAL_CONVERSATION_ID,
                            // so a receiver can switch to the group that replaced the one-on-one
                            // view.
                            Bundle data = new Bundle();
                            data.putLong("LOCAL_CONVERSATION_ID",
                                    newLocalConversationId);
                            BroadcastSender.sendLocalBroadcast(
                                    "LOAD_LOCAL_CONVERSATION", data);
                            
                            // The event is written into the new group conversation, not into the
                            // old one-on-one.
                            ChatMessage eventChatMsg = new ChatMessage(newLocalConversationId,
                                    conversationId, "participantAdded",
                                    "event", addedParticipant.getUri());
                            ChatMessage.insert(ChatMessage.toValues(eventChatMsg));
                        }
                        
                    }
                }
            }
        }
    }
    
    /**
     * Marks a participant as having left, working only from the participant href in the event,
     * without fetching anything. Both the conversation id and the participant id are parsed from
     * that one href with two different patterns. In group conversations a "participantRemoved"
     * event is added, and the conversation gets convStatus 1 once nobody active remains.
     */
    public static void onParticipantRemoved(Event participantRemovedEvent)
    {
        if (participantRemovedEvent != null)
        {
            if (participantRemovedEvent.getLink() != null)
            {
                String participantHref = participantRemovedEvent.getLink().getHref();
                
                // The participant and the conversation have to be found and
                // updated
                String conversationId = "";
                Matcher convIdMatcher = ConversationPatterns.CONVERSATION_PARTICIPANTS_PATTERN
                        .matcher(participantHref);
                if (convIdMatcher.find())
                {
                    conversationId = convIdMatcher.group(1);
                }
                String removedParticipantId = "";
                // PARTICIPANT_PATTERN yields the id without the SIP prefix, so the prefix is added
                // before the participant rows are matched.
                Matcher participantMatcher = ConversationPatterns.PARTICIPANT_PATTERN
                        .matcher(participantHref);
                if (participantMatcher.find())
                {
                    removedParticipantId = participantMatcher.group(1);
                    removedParticipantId = LyncUtils.addSipPrefix(removedParticipantId);
                }
                ServerConversation serverConversation = ServerConversation
                        .getServerConversation(conversationId);
                if (serverConversation == null)
                {
                    FileLogger
                            .debug(TAG,
                                    "There is no corresponding server conversation locally for this participant, this should not happen");
                }
                else
                {
                    // findAnyParticipant is used for the check; when no row matches, nothing is
                    // marked, but the group event below is still written.
                    if (ConversationParticipant.findAnyParticipant(
                            serverConversation.getLocalConvId(), removedParticipantId) != null)
                    {
                        // The participant is in this conversation, so the
                        // left time is set to the current timestamp
                        ContentValues values = new ContentValues();
                        // Leaving is recorded as hasLeft 1 plus the current time, so the row is
                        // kept and the join history remains.
                        values.put("leftTimestamp", System.currentTimeMillis());
                        values.put("hasLeft", 1);
                        ConversationParticipant.update(removedParticipantId,
                                serverConversation.getLocalConvId(), values);
                        FileLogger.info(TAG, "Marked participant as left");
                    }
                    LocalConversation localConversation = LocalConversation
                            .findById(serverConversation.getLocalConvId());
                    // One-on-one conversations only get the left marking, with no event message
                    // and no status change.
                    if ("group".equals(localConversation.getType()))
                    {
                        ChatMessage eventChatMsg = new ChatMessage(
                                serverConversation.getLocalConvId(), conversationId,
                                "participantRemoved", "event",
                                removedParticipantId);
                        ChatMessage.insert(ChatMessage.toValues(eventChatMsg));
                        
                        // This check runs after the participant has been marked as left, so the
                        // participant just removed already counts as inactive. For example, in a
                        // group where the local row lists two others and both have now left, the
                        // conversation is set to convStatus 1.
                        if (ConversationParticipant.hasNoActiveParticipants(serverConversation
                                .getLocalConvId()))
                        {
                            ContentValues localConvContentValues = new ContentValues();
                            localConvContentValues.put("convStatus", 1);
                            LocalConversation.update(
                                    serverConversation.getLocalConvId(),
                                    localConvContentValues);
                        }
                    }
                    
                }
            }
        }
    }
    
    /**
     * Refreshes only the contact record of an updated participant: its display name, with the SIP
     * username as fallback, and its stored presence ("Online" if unknown). No conversation or
     * participant row is touched.
     */
    public static void onParticipantUpdated(Event participantUpdatedEvent)
    {
        if (participantUpdatedEvent != null)
        {
            if (participantUpdatedEvent.getLink() != null)
            {
                String participantHref = participantUpdatedEvent.getLink().getHref();
                LyncChatManager dataServiceManager = new LyncChatManager();
                Participant updatedParticipant = dataServiceManager.getParticipant(
                        participantHref, 0);
                
                // A null fetch result leaves the contact as it was.
                if (null == updatedParticipant)
                {
                    FileLogger
                            .debug(TAG,
                                    "Participant expired, may be due to expiry of the server conversation");
                }
                else
                {
                    String partName = updatedParticipant.getName();
                    if (TextUtils.isEmpty(partName))
                    {
                        partName = LyncUtils.getSipUsername(updatedParticipant.getUri());
                    }
                    String currPresence = "Online";
                    // As in onParticipantAdded, the lookup uses the lower-cased URI while the save
                    // uses the URI as fetched.
                    Contact2 dbContact = Contact2.findByChatUserId(ChatPolicyHelper
                            .toLowerCaseSafe(updatedParticipant.getUri()));
                    if (dbContact != null)
                    {
                        currPresence = dbContact.getPresence();
                    }
                    Contact2.saveContact(Contact2.toContentValues(new Contact2(updatedParticipant
                            .getUri(), updatedParticipant.getUri(), currPresence, partName)));
                }
            }
        }
    }
    
    /**
     * Shows a typing indicator only for the conversation the user is looking at. The event's link
     * is a participant href; the conversation id is parsed from it and mapped to the local
     * conversation. The participant is fetched for its display name, which is broadcast when that
     * local conversation is the selected one.
     */
    public static void onTypingStarted(Event typingStartedEvent)
    {
        LyncChatManager dataServiceManager = new LyncChatManager();
        // The event and its link are used without null checks, so callers must pass an event that
        // has a link.
        String participantHref = typingStartedEvent.getLink().getHref();
        String conversationId = "";
        Matcher convIdMatcher = ConversationPatterns.CONVERSATION_PARTICIPANTS_PATTERN
                .matcher(participantHref);
        if (convIdMatcher.find())
        {
            conversationId = convIdMatcher.group(1);
        }
        ServerConversation serverConversation = ServerConversation
                .getServerConversation(conversationId);
        if (serverConversation == null)
        {
            FileLogger
                    .debug(TAG,
                            "There is no corresponding server conversation locally for this participant, this should not happen");
        }
        else
        {
            LocalConversation localConversation = LocalConversation
                    .findById(serverConversation.getLocalConvId());
            // The participant is fetched only for its display name; a null result, or a missing
            // local conversation, means no broadcast.
            Participant startTypingParticipant = dataServiceManager.getParticipant(
                    participantHref, 0);
            if (startTypingParticipant != null && localConversation != null)
            {
                // Only notify when this conversation is the one being viewed
                if (ChatNavigationController.getSelectedConversationId().longValue() == localConversation
                        .getId())
                {
                    Bundle data = new Bundle();
                    // The display name is sent as is, without the SIP-username fallback that other
                    // handlers use for empty names.
                    data.putString("TYPING_PARTICIPANT_NAME",
                            startTypingParticipant.getName());
                    
                    BroadcastSender.sendLocalBroadcast(
                            "START_SHOWING_PARTICIPANT_TYPING_ACTION", data);
                }
            }
        }
    }
    
    /**
     * Handles invitations to online meetings, which are always stored as group conversations.
     * Unlike message invitations, the existing local row is found through the meeting URI and not
     * through the participant, and there is no guard on the conversation id. Every "started"
     * invitation that resolves inserts a server conversation row.
     */
    public static void onIncomingOnlineMeetingInvite(ConversationInvitation incomingInvite,
            String type, String status, Reason reason)
    {
        LyncChatManager dataServiceManager = new LyncChatManager();
        if ("started".equals(type))
        {
            
            FileLogger.info(TAG, "received online meeting invite");
            
            // The initiator resource is taken from the embedded resource or
            // fetched from the from href
            Participant fromResource = null;
            boolean isFromResourceResolved = false;
            // The initiator is resolved as in onIncomingMessageInvite: the embedded resource
            // first, then a fetch of the from-link.
            if (incomingInvite.getEmbeddedResource() != null
                    && incomingInvite.getEmbeddedResource().getFrom() != null)
            {
                fromResource = incomingInvite.getEmbeddedResource().getFrom();
                isFromResourceResolved = true;
            }
            else if (incomingInvite.getLinks().getFrom() != null)
            {
                fromResource = dataServiceManager.getParticipant(incomingInvite.getLinks()
                        .getFrom().getHref(), 0);
                if (fromResource != null)
                {
                    isFromResourceResolved = true;
                }
            }
            
            if (isFromResourceResolved && fromResource != null)
            {
                
                String conversationId = "";
                if (incomingInvite.getLinks().getConversation() != null)
                {
                    String conversationfHref = incomingInvite.getLinks().getConversation().getHref();
                    Matcher convIdMatcher = ConversationPatterns.CONVERSATION_PATTERN
                            .matcher(conversationfHref);
                    if (convIdMatcher.find())
                    {
                        conversationId = convIdMatcher.group(1);
                    }
                    
                    if (TextUtils.isEmpty(conversationId))
                    {
                        FileLogger.warn(TAG, "Conversation id empty for new received online meeting invite");
                    }
                    else
                    {
                        // partId is the initiator's URI and is stored as a participant of the
                        // group, not as the group row's participant id.
                        String partId = fromResource.getUri();
                        String partName = fromResource.getName();
                        if (TextUtils.isEmpty(partName))
                        {
                            partName = LyncUtils.getSipUsername(partId);
                        }
                        
                        String msgStr = MaaS360SecureChatApplication.getInstance().getString(
                                StringIds3.online_meeting_invite_text);
                        
                        long localConversationId;
                        // The lookup uses the invitation's online meeting URI.
                        // onOnlineMeetingEvent is the handler in this file that writes that URI,
                        // as "meetingUri", onto server conversation rows.
                        ServerConversation serverConversation = ServerConversation
                                .getByOnlineMeeting(incomingInvite.getOnlineMeetingUri());
                        if (serverConversation == null)
                        {
                            // Need to add a new conversation on
                            // the local database
                            localConversationId = LocalConversation.insert(LocalConversation
                                    .toContentValues(new LocalConversation(conversationId,
                                            "group", partName,
                                            "groupparticipantchatuserid",
                                            msgStr, 0, System.currentTimeMillis())));
                        }
                        else
                        {
                            // An existing meeting reuses its local row. The row is refreshed like
                            // a message invitation, with time, invitation text, the new server
                            // conversation id and convStatus 0, so repeated meeting invitations
                            // collect in one local conversation.
                            localConversationId = serverConversation.getLocalConvId();
                            // Need to update the conversation
                            FileLogger.debug(TAG, "Re-adding to existing online meeting");
                            ContentValues updates = new ContentValues();
                            updates.put("lastUpdateTime",
                                    System.currentTimeMillis());
                            updates.put("latestMsg", msgStr);
                            updates.put("latestServerConvId", conversationId);
                            updates.put("convStatus", 0);
                            LocalConversation.update(localConversationId, updates);
                        }
                        
                        // Unlike the message-invitation path, the contact is always saved with
                        // presence "Online", overwriting any stored presence.
                        Contact2.saveContact(Contact2.toContentValues(new Contact2(fromResource
                                .getUri(), fromResource.getUri(), "Online",
                                partName)));
                        ConversationParticipant.save(ConversationParticipant
                                .toContentValues(new ConversationParticipant(
                                        localConversationId, partId, System.currentTimeMillis())));
                        
                        // The insert is not preceded by a lookup on the conversation id, so each
                        // started invitation adds a server conversation row that points at the
                        // chosen local row.
                        ServerConversation
                                .insertServerConversation(ServerConversation
                                        .toContentValues(new ServerConversation(incomingInvite,
                                                conversationId, localConversationId)));
                        
                        MaaS360SecureChatApplication.getInstance().getContentResolver()
                                .notifyChange(ConversationListUris.contentUri, null);
                        
                        // As with message invitations, the meeting is accepted automatically only
                        // while the app is in the foreground.
                        if (ActivityTracker.getInstance().isInForeground())
                        {
                            dataServiceManager.acceptInvite(localConversationId, 0);
                        }
                    }
                }
                
            }
        }
        else if ("updated".equals(type))
        {
            // Nothing to do for an updated online meeting invite
        }
        else if ("completed".equals(type))
        {
            FileLogger.debug(TAG, "incoming online meeting invite completed with status : ",
                    status);
            if (!TextUtils.isEmpty(status))
            {
                if ("Success".equals(status))
                {
                    if (incomingInvite.getLinks().getConversation() != null)
                    {
                        String conversationfHref = incomingInvite.getLinks().getConversation()
                                .getHref();
                        String conversationId = null;
                        Matcher convIdMatcher = ConversationPatterns.CONVERSATION_PATTERN
                                .matcher(conversationfHref);
                        if (convIdMatcher.find())
                        {
                            conversationId = convIdMatcher.group(1);
                        }
                        if (TextUtils.isEmpty(conversationId))
                        {
                            FileLogger.warn(TAG, "Conversation id empty for updated invite");
                        }
                        else
                        {
                            ContentValues values = new ContentValues();
                            values.put("status", incomingInvite.getState());
                            ServerConversation
                                    .updateServerConversation(conversationId, values);
                        }
                    }
                }
                else if ("Failure".equals(status))
                {
                    // As in the message-invitation failure branch, the conversation link is read
                    // here without a null check.
                    String conversationfHref = incomingInvite.getLinks().getConversation().getHref();
                    String conversationId = null;
                    Matcher convIdMatcher = ConversationPatterns.CONVERSATION_PATTERN
                            .matcher(conversationfHref);
                    if (convIdMatcher.find())
                    {
                        conversationId = convIdMatcher.group(1);
                    }
                    if (TextUtils.isEmpty(conversationId))
                    {
                        FileLogger.warn(TAG, "Conversation id empty for updated invite");
                    }
                    else
                    {
                        ContentValues values = new ContentValues();
                        // The invitation's state is stored before the reason decides whether an
                        // event message is added.
                        values.put("status", incomingInvite.getState());
                        ServerConversation.updateServerConversation(conversationId, values);
                        if (reason != null)
                        {
                            FileLogger.debug(TAG,
                                    "incoming online meeting invite failed with error code : ",
                                    reason.getCode(), " and subcode : ", reason.getSubcode());
                            // A meeting accepted on another endpoint adds
                            // "inviteAcceptedElsewhere"; the comparison ignores case.
                            if ("Informational".equalsIgnoreCase(reason.getCode())
                                    && "ConnectedElsewhere".equalsIgnoreCase(reason.getSubcode()))
                            {
                                ServerConversation serverConversation = ServerConversation
                                        .getServerConversation(conversationId);
                                ChatMessage eventChatMsg = new ChatMessage(
                                        serverConversation.getLocalConvId(), conversationId,
                                        "inviteAcceptedElsewhere",
                                        "event",
                                        "localuser");
                                ChatMessage.insert(ChatMessage.toValues(eventChatMsg));
                            }
                            else if (LyncUtils.isCallFailure(reason.getCode(), reason.getSubcode()))
                            {
                                ServerConversation serverConversation = ServerConversation
                                        .getServerConversation(conversationId);
                                ChatMessage eventChatMsg = new ChatMessage(
                                        serverConversation.getLocalConvId(), conversationId,
                                        "missedConversation",
                                        "event",
                                        "localuser");
                                ChatMessage.insert(ChatMessage.toValues(eventChatMsg));
                                
                                // Only the call-failure case of meeting invitations sets the local
                                // group to convStatus 1. Message invitations that fail the same
                                // way keep their status and only gain the "missedConversation"
                                // event.
                                LocalConversation lastConversation = LocalConversation
                                        .findById(serverConversation.getLocalConvId());
                                ContentValues localConvContentValues = new ContentValues();
                                localConvContentValues.put("convStatus", 1);
                                LocalConversation.update(lastConversation.getId(),
                                        localConvContentValues);
                            }
                        }
                    }
                }
                else
                {
                    // Any other non-empty status is only logged.
                    FileLogger.debug(TAG, " Unknown event status : ", status);
                }
            }
        }
        else
        {
            // Unknown
            FileLogger.debug(TAG, "Unknown event type : " + type);
        }
    }
    
    /**
     * Mirrors onTypingStarted with the stop action. It needs the same non-null event and link,
     * parses the conversation id from the participant href in the same way, and broadcasts only
     * when the local conversation is the selected one.
     */
    public static void onTypingStopped(Event typingStoppedEvent)
    {
        LyncChatManager dataServiceManager = new LyncChatManager();
        String participantHref = typingStoppedEvent.getLink().getHref();
        String conversationId = "";
        Matcher convIdMatcher = ConversationPatterns.CONVERSATION_PARTICIPANTS_PATTERN
                .matcher(participantHref);
        if (convIdMatcher.find())
        {
            conversationId = convIdMatcher.group(1);
        }
        ServerConversation serverConversation = ServerConversation
                .getServerConversation(conversationId);
        if (serverConversation == null)
        {
            FileLogger
                    .debug(TAG,
                            "There is no corresponding server conversation locally for this participant, this should not happen");
            
        }
        else
        {
            LocalConversation localConversation = LocalConversation
                    .findById(serverConversation.getLocalConvId());
            // The participant is fetched only for the name put in the bundle; a null result
            // suppresses the broadcast.
            Participant stopTypingParticipant = dataServiceManager.getParticipant(
                    participantHref, 0);
            if (stopTypingParticipant != null && localConversation != null)
            {
                // Only notify when this conversation is the one being viewed
                if (ChatNavigationController.getSelectedConversationId().longValue() == localConversation
                        .getId())
                {
                    Bundle data = new Bundle();
                    // Sends the display name under the same key that onMessageSendCompleted fills
                    // with a SIP username when it stops the indicator.
                    data.putString("TYPING_PARTICIPANT_NAME",
                            stopTypingParticipant.getName());
                    
                    BroadcastSender.sendLocalBroadcast(
                            "STOP_SHOWING_PARTICIPANT_TYPING_ACTION", data);
                }
                
            }
        }
    }
    
    /**
     * Reacts to changes of the messaging modality. The messaging resource is taken from the event
     * or fetched from its link. A "Disconnected" state (case-insensitive) triggers re-adding
     * messaging through the addMessaging link when one is present. Independently, any setIsTyping
     * link is saved on the matching server conversation so the app can send typing notifications
     * later.
     */
    public static void onMessagingEvent(Event messagingEvent)
    {
        if (messagingEvent != null)
        {
            Messaging messaging = null;
            if (messagingEvent.getEmbeddedResource() != null
                    && messagingEvent.getEmbeddedResource().getMessaging() != null)
            {
                messaging = messagingEvent.getEmbeddedResource().getMessaging();
            }
            else
            {
                // The fallback fetch uses the event's link href without a null check on the link.
                LyncChatManager dataServiceManager = new LyncChatManager();
                // Fetch the messaging resource
                messaging = dataServiceManager.getMessaging(messagingEvent.getLink().getHref(), 0);
            }
            if (messaging != null
                    && "Disconnected".equalsIgnoreCase(messaging.getState()))
            {
                FileLogger.debug(ConversationEventHandler.TAG,
                        "Messaging in disconnected state for conversation , Trying to add a messaging modality now");
                
                // Without an addMessaging link a disconnected modality is only logged and left
                // disconnected.
                if (messaging.getLinks().getAddMessaging() != null)
                {
                    String modalityLink = messaging.getLinks().getAddMessaging().getHref();
                    
                    LyncChatManager dataServiceManager = new LyncChatManager();
                    dataServiceManager.addMessagingModality(modalityLink, 0);
                }
            }
            
            // This check is separate from the state check, so the typing href is stored whether or
            // not messaging was disconnected.
            if (messaging != null)
            {
                if (messaging.getLinks().getSetIsTyping() != null)
                {
                    String setTypingHref = messaging.getLinks().getSetIsTyping().getHref();
                    String serverConvId = "";
                    // The conversation id is parsed from the setIsTyping href itself, because the
                    // messaging resource carries no separate conversation id here.
                    Matcher convIdMatcher = ConversationPatterns.CONVERSATION_PATTERN
                            .matcher(setTypingHref);
                    if (convIdMatcher.find())
                    {
                        serverConvId = convIdMatcher.group(1);
                    }

                    if (TextUtils.isEmpty(serverConvId))
                    {
                        FileLogger.warn(TAG,
                                "Conversation id empty for new messaging event setTyping href");
                    }
                    else
                    {
                        ServerConversation serverConversation = ServerConversation
                                .getServerConversation(serverConvId);
                        if (serverConversation != null)
                        {
                            FileLogger
                                    .info(TAG,
                                            "Found a server conversation to which this setTyping href belongs, updating the uri");
                            // Stored as "setTypingHref" on the server conversation row; without a
                            // matching row the href is dropped.
                            ContentValues updateValues = new ContentValues();
                            updateValues.put("setTypingHref",
                                    setTypingHref);
                            ServerConversation.updateServerConversation(serverConvId,
                                    updateValues);
                        }
                        else
                        {
                            FileLogger.info(
                                    TAG,
                                    "Did not find a server conversation to which this setTyping href belongs");
                        }
                    }
                }
            }
            
        }
    }
    
    /**
     * Brings in conversations missed while the user was away. If the missed-items resource reports
     * a count above zero, the missed conversations list is fetched from the application base URL.
     * Each listed conversation is either deleted on the server when already known, or, when it has
     * exactly two attendees, recorded locally through addMissedConversation and then deleted on
     * the server.
     */
    public static void onMissedItems(Event missedItemsEvent)
    {
        if (missedItemsEvent != null)
        {
            LyncChatManager dataServiceManager = new LyncChatManager();
            // Fetch the missedItems resource
            MissedItems missedItems;
            if (missedItemsEvent.getEmbeddedResource() != null
                    && missedItemsEvent.getEmbeddedResource().getMissedItems() != null)
            {
                missedItems = missedItemsEvent.getEmbeddedResource().getMissedItems();
            }
            else
            {
                // The fallback fetch uses the event link without a null check; a null result ends
                // the handler without a log line.
                missedItems = dataServiceManager.getMissedItems(missedItemsEvent.getLink()
                        .getHref(), 0);
            }
            if (missedItems != null)
            {
                // A count of zero or less skips everything, including the database lookup below.
                if (missedItems.getMissedConversationsCount() > 0)
                {
                    
                    FileLogger.debug(TAG,
                            "No of missed conversations : " + missedItems.getMissedConversationsCount());
                    // The latest stored app details supply the base URL; without them no missed
                    // conversations can be listed.
                    LyncAppDetails lyncDetails = LyncAppDetails.getLatest();
                    if (lyncDetails == null)
                    {
                        FileLogger.warn(TAG,
                                "No app endpoint entry found in db, this should not have happened");
                    }
                    else
                    {
                        MissedConversations missedConversations = dataServiceManager
                                .getMissedConversations(
                                        lyncDetails.getAppBaseUrl() + "/conversations?filter=missed",
                                        0);
                        if (missedConversations != null)
                        {
                            if (missedConversations.getLinks() != null)
                            {
                                Href[] convLinks = missedConversations.getLinks().getConversation();
                                if (convLinks != null && convLinks.length > 0)
                                {
                                    for (int i = 0; i < convLinks.length; i++)
                                    {
                                        String conversationId = "";
                                        // An href that does not match leaves the id empty, and the
                                        // known-conversation check is then made with the empty id.
                                        Matcher convIdMatcher = ConversationPatterns.CONVERSATION_PATTERN
                                                .matcher(convLinks[i].getHref());
                                        if (convIdMatcher.find())
                                        {
                                            conversationId = convIdMatcher.group(1);
                                        }
                                        // A missed conversation already stored locally is not
                                        // recorded a second time.
                                        if (ServerConversation.getServerConversation(conversationId) != null)
                                        {
                                            FileLogger
                                                    .debug(TAG,
                                                            " Entry for this server conversation already exists, not moving further with adding a dummy entry");
                                            dataServiceManager.deleteConversation(convLinks[i].getHref());
                                            // Continuing here ends only this pass of the loop.
                                            // Later links are still handled in this call, and the
                                            // known one is deleted on the server before moving
                                            // on.
                                            continue;
                                        }
                                        FileLogger.info(TAG, "Fetching conversation info for : ",
                                                convLinks[i].getHref());
                                        // Each new conversation needs two fetches, the
                                        // conversation and then its attendees, before the other
                                        // party is known.
                                        Conversation conversationRes = dataServiceManager
                                                .getConversation(convLinks[i].getHref(), 0);
                                        if (conversationRes != null
                                                && conversationRes.getLinks() != null)
                                        {
                                            if (conversationRes.getLinks().getAttendees() != null)
                                            {
                                                ConversationAttendees attendees = dataServiceManager
                                                        .getConversationAttendees(
                                                                conversationRes.getLinks()
                                                                        .getAttendees().getHref(),
                                                                0);
                                                if (attendees != null
                                                        && attendees.getEmbeddedResource() != null)
                                                {
                                                    ConversationAttendeesEmbeddedResource attendeesResource = attendees
                                                            .getEmbeddedResource();
                                                    // Only two-party conversations are recorded. With
                                                    // any other attendee count nothing is added locally
                                                    // and the conversation is not deleted on the server,
                                                    // so it stays in the missed list.
                                                    if (attendeesResource.getParticipant() != null
                                                            && attendeesResource
                                                                    .getParticipant().length == 2)
                                                    {
                                                        Participant[] participantSet = attendeesResource
                                                                .getParticipant();
                                                        Participant otherParticipant = null;
                                                        // The account's chat user id is compared,
                                                        // case-sensitively, only with the first attendee. If
                                                        // it matches, the second attendee is the other
                                                        // party; otherwise, including when no account is
                                                        // loaded, the first attendee is taken.
                                                        AccountDetails currAccount = AccountDetails
                                                                .loadAccount();
                                                        // Pick the participant that is not the
                                                        // current account
                                                        if (currAccount != null
                                                                && currAccount
                                                                        .getChatUserId()
                                                                        .equals(participantSet[0].getUri()))
                                                        {
                                                            otherParticipant = participantSet[1];
                                                        }
                                                        else
                                                        {
                                                            otherParticipant = participantSet[0];
                                                        }
                                                        if (otherParticipant != null)
                                                        {
                                                            // The local rows are written before the server
                                                            // conversation is deleted via its self href.
                                                            addMissedConversation(
                                                                    otherParticipant,
                                                                    conversationId);
                                                            dataServiceManager
                                                                    .deleteConversation(conversationRes
                                                                            .getLinks().getSelf()
                                                                            .getHref());
                                                        }
                                                    }
                                                }
                                                else
                                                {
                                                    FileLogger
                                                            .debug(TAG,
                                                                    "didn't get any data for attendees");
                                                }
                                            }
                                            else
                                            {
                                                FileLogger
                                                        .debug(TAG,
                                                                "Attendees link missing in conversation info, cant get the data further ");
                                            }
                                        }
                                        else
                                        {
                                            FileLogger.debug(
                                                    TAG,
                                                    "Missed conversation resource null for conversation ",
                                                    convLinks[i].getHref());
                                        }
                                        
                                    }
                                }
                            }
                        }
                        
                    }
                    
                }
            }
        }
    }
    
    /**
     * Records a conversation the user missed. It reuses or creates the participant's one-on-one
     * row, then adds a server conversation marked "Incoming"/"missed", a participant row and a
     * "missedConversation" event. The contact is saved only when a new local row is created.
     * Synchronized: ConversationLogFetcher looks up and adds one-on-one rows under the same lock.
     */
    public static synchronized void addMissedConversation(Participant missedParticipant,
            String conversationId)
    {
        // Looks up the one-on-one by the participant's URI; -1 means no local conversation exists
        // yet.
        long localConvId = LocalConversation.findIdByPartId(missedParticipant.getUri());
        // The missed entry reuses the message-invitation text as the conversation's latest
        // message.
        String msgStr = MaaS360SecureChatApplication.getInstance().getString(
                StringIds3.messaging_invite_text);
        // A new row is titled with the participant's name as the server gave it, with no
        // SIP-username fallback, and the contact is saved as "Online". An existing row gets only
        // its latest message and time refreshed; its convStatus and latestServerConvId are left
        // alone.
        if (-1L == localConvId)
        {
            // Need to add a new conversation on
            // the local database
            localConvId = LocalConversation.insert(LocalConversation
                    .toContentValues(new LocalConversation(conversationId,
                            "oneOnOne", missedParticipant.getName(),
                            missedParticipant.getUri(), msgStr, 0, System.currentTimeMillis())));
            // Adding an entry for the participant in the user table
            Contact2.saveContact(Contact2.toContentValues(new Contact2(missedParticipant.getUri(),
                    missedParticipant.getUri(), "Online", missedParticipant
                            .getName())));
        }
        else
        {
            ContentValues updates = new ContentValues();
            updates.put("latestMsg", msgStr);
            updates.put("lastUpdateTime", System.currentTimeMillis());
            LocalConversation.update(localConvId, updates);
        }
        // Adding a server conversation entry
        ServerConversation.insertServerConversation(ServerConversation
                .toContentValues(new ServerConversation(conversationId, localConvId,
                        "Incoming", "missed")));
        // Adding a conversation participant entry
        ConversationParticipant.save(ConversationParticipant.toContentValues(new ConversationParticipant(
                localConvId, missedParticipant.getUri(), System.currentTimeMillis())));
        // Adding an event in the chat message for local user
        ChatMessage eventChatMsg = new ChatMessage(localConvId, conversationId,
                "missedConversation", "event",
                "localuser");
        // The event is attributed to "localuser" and, like the server conversation and participant
        // rows above, is added every time this is called.
        ChatMessage.insert(ChatMessage.toValues(eventChatMsg));
        FileLogger.debug(TAG, "Adding entry for missed conversation succeeded");
    }
    
    /**
     * Only events of type "deleted" with a reason are handled; the reason decides what is written.
     * Informational/Ejected adds "localParticipantEjected" and Informational/Ended adds
     * "conversationEnded", both case-insensitive. For group conversations, both also set
     * convStatus 1. Every other reason is only logged.
     */
    public static void onConversationDeleted(Event deleteEvent)
    {
        if (deleteEvent != null && "deleted".equals(deleteEvent.getType()))
        {
            Reason reason = deleteEvent.getReason();
            if (reason != null)
            {
                FileLogger.debug(TAG, "conversation ended with error code : ", reason.getCode(),
                        " and subcode : ", reason.getSubcode());
                // The event link is the conversation href; it is read without a null check once a
                // reason is present.
                String conversationfHref = deleteEvent.getLink().getHref();
                String conversationId = null;
                Matcher convIdMatcher = ConversationPatterns.CONVERSATION_PATTERN
                        .matcher(conversationfHref);
                if (convIdMatcher.find())
                {
                    conversationId = convIdMatcher.group(1);
                }
                if (TextUtils.isEmpty(conversationId))
                {
                    FileLogger.warn(TAG, " Conversation id empty for updated conversation");
                }
                else if ("Informational".equalsIgnoreCase(reason.getCode())
                        && "Ejected".equalsIgnoreCase(reason.getSubcode()))
                {
                    // Local user has been ejected from the conversation
                    ServerConversation serverConversation = ServerConversation
                            .getServerConversation(conversationId);
                    // A conversation that was never stored locally is skipped without a log line.
                    if (serverConversation != null)
                    {
                        ChatMessage eventChatMsg = new ChatMessage(
                                serverConversation.getLocalConvId(), conversationId,
                                "localParticipantEjected",
                                "event", "localuser");
                        ChatMessage.insert(ChatMessage.toValues(eventChatMsg));
                        
                        LocalConversation localConversation = LocalConversation
                                .findById(serverConversation.getLocalConvId());
                        // One-on-one conversations get the event message but keep their status.
                        if ("group".equals(localConversation.getType()))
                        {
                            // Local conversation for a group chat
                            ContentValues localConversationContentValues = new ContentValues();
                            localConversationContentValues.put("convStatus", 1);
                            LocalConversation.update(localConversation.getId(),
                                    localConversationContentValues);
                        }
                    }
                }
                else if ("Informational".equalsIgnoreCase(reason.getCode())
                        && "Ended".equalsIgnoreCase(reason.getSubcode()))
                {
                    // Conversation has been ended
                    ServerConversation serverConversation = ServerConversation
                            .getServerConversation(conversationId);
                    if (serverConversation != null)
                    {
                        ChatMessage eventChatMsg = new ChatMessage(
                                serverConversation.getLocalConvId(), conversationId,
                                "conversationEnded", "event",
                                "localuser");
                        ChatMessage.insert(ChatMessage.toValues(eventChatMsg));
                        
                        LocalConversation localConversation = LocalConversation
                                .findById(serverConversation.getLocalConvId());
                        // As in the ejected branch, only group conversations are set to convStatus
                        // 1.
                        if ("group".equals(localConversation.getType()))
                        {
                            // Local conversation for a group chat
                            ContentValues localConversationContentValues = new ContentValues();
                            localConversationContentValues.put("convStatus", 1);
                            LocalConversation.update(localConversation.getId(),
                                    localConversationContentValues);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Stores the meeting URI of an online meeting on its server conversation. The meeting resource
     * is taken from the event or fetched from its link. Its conversation href yields the
     * conversation id, and an existing server conversation gets the URI as "meetingUri". When no
     * server conversation exists yet, nothing is stored.
     */
    public static void onOnlineMeetingEvent(Event onlineMeetingEvent)
    {
        if (onlineMeetingEvent != null)
        {
            OnlineMeeting onlineMeeting = null;
            boolean isOnlineMeetingResolved = false;
            if (onlineMeetingEvent.getEmbeddedResource() != null
                    && onlineMeetingEvent.getEmbeddedResource().getOnlineMeeting() != null)
            {
                onlineMeeting = onlineMeetingEvent.getEmbeddedResource().getOnlineMeeting();
                isOnlineMeetingResolved = true;
            }
            else
            {
                // The fallback fetch uses the event's link href without a null check on the link.
                LyncChatManager dataServiceManager = new LyncChatManager();
                // Fetch the online meeting resource
                onlineMeeting = dataServiceManager.getOnlineMeeting(onlineMeetingEvent.getLink()
                        .getHref(), 0);
                if (onlineMeeting != null)
                {
                    isOnlineMeetingResolved = true;
                }
            }
            if (isOnlineMeetingResolved)
            {
                if (onlineMeeting != null)
                {
                    FileLogger
                            .debug(TAG,
                                    "Got online meeting event, extracting meeting URI and saving with server conversation");
                    // The empty default keeps the matcher from receiving null when the meeting has
                    // no conversation link; such a meeting ends in the empty-id warning.
                    String conversationfHref = "";
                    if (onlineMeeting.getLinks() != null)
                    {
                        if (onlineMeeting.getLinks().getConversation() != null)
                        {
                            conversationfHref = onlineMeeting.getLinks().getConversation().getHref();
                        }
                    }
                    
                    String conversationId = "";
                    Matcher convIdMatcher = ConversationPatterns.CONVERSATION_PATTERN
                            .matcher(conversationfHref);
                    if (convIdMatcher.find())
                    {
                        conversationId = convIdMatcher.group(1);
                    }
                    if (TextUtils.isEmpty(conversationId))
                    {
                        FileLogger.warn(TAG, "Conversation id empty for new received online meeting");
                    }
                    else
                    {
                        ServerConversation serverConversation = ServerConversation
                                .getServerConversation(conversationId);
                        if (serverConversation != null)
                        {
                            FileLogger
                                    .debug(TAG,
                                            "Found a server conversation to which this online meeting belongs, updating the uri");
                            ContentValues updateValues = new ContentValues();
                            // This column is what the online-meeting invitation handler's lookup
                            // by meeting URI can match, so a later invitation to the same meeting
                            // can reuse this conversation's local row.
                            updateValues.put("meetingUri",
                                    onlineMeeting.getOnlineMeetingUri());
                            ServerConversation.updateServerConversation(conversationId,
                                    updateValues);
                        }
                        else
                        {
                            FileLogger
                                    .debug(TAG,
                                            "Did not find a server conversation to which this online meeting belongs");
                        }
                    }
                }
            }
        }
    }
    
}
