/*
 * Keeps the local chat store in step with conversations, participants, groups and a history limit,
 * acting as the chat app's reset and cleanup hook. removeThread rebuilds a conversation's topic
 * from its participants and formatParticipantNames. removeThreads, clearAll and notifyChanged
 * delete or reset stored rows, the last in one content-provider batch. syncParticipants,
 * syncServerGroups and syncGroupMembers diff server lists against stored rows and hand the
 * differences to the insert, update and delete helpers of Contact2, Group2 and ContactGroup.
 * syncGroupMembers calls syncParticipants first, so contact rows are refreshed before membership
 * rows change.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.services.LyncEventHandler;
import com.zalrenex.maas360.android.securechat.ui.models.SettingInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatDataManager extends BaseAppResetter {

    private final static String TAG = ChatDataManager.class.getSimpleName();

    /**
     * Recomputes and stores the conversation topic from its participants and does not delete
     * anything. The topic stays empty, and only a warning is logged, when there are no
     * participants or the computed name is empty.
     */
    @Override
    public void removeThread(final long conversationId) {
        String topicString = "";
        final List<ConversationParticipant> participants =
                ConversationParticipant.getParticipants(conversationId);
        if (participants != null && participants.size() > 0) {
            if (participants.size() == 1) {
                // only one participant, update topic with the contact name
                final Contact2 contact = Contact2.findByChatUserId(participants.get(0)
                        .getContactChatUserId());
                topicString = contact.getName();
            } else {
                // more than one participant: collect the names of all participants and of the
                // participants that have not left, and build the topic string from them
                StringBuffer allParticipantNames = new StringBuffer();
                StringBuffer leftParticipantNames = new StringBuffer();
                int leftParticipantsCount = 0;
                for (int i = 0, size = participants.size(); i < size ; i++) {
                    final ConversationParticipant conversationParticipant = participants.get(i);
                    final Contact2 contact = Contact2.findByChatUserId(conversationParticipant
                            .getContactChatUserId());
                    if (conversationParticipant.getHasLeft() == 1) {
                        leftParticipantsCount++;
                    } else {
                        leftParticipantNames.append(contact.getName()).append(", ");
                    }
                    allParticipantNames.append(contact.getName()).append(", ");
                }
                // Three cases: everyone has left, so all names are shown; exactly one participant
                // remains, so the one-left resource is formatted with that name; otherwise only
                // the remaining names are shown. Example: four participants with three left gives
                // leftParticipantsCount 3 == size - 1, so the second branch is taken.
                if (leftParticipantsCount == participants.size()) {
                    topicString = formatParticipantNames(allParticipantNames.toString());
                } else if((participants.size() - 1) == leftParticipantsCount) {
                    topicString = MaaS360SecureChatApplication.getInstance().getResources()
                            .getString(R.string.topic_one_participant_left, leftParticipantNames
                                    .toString());
                } else {
                    topicString = formatParticipantNames(leftParticipantNames.toString());
                }

            }
        }
        if(!TextUtils.isEmpty(topicString)) {
            final ContentValues values = new ContentValues();
            values.put("topic", topicString);
            LocalConversation.update(conversationId, values);
        } else {
            FileLogger.warn(TAG, "Topic to update is empty");
        }
    }

    /**
     * The deletes run off the calling thread, so this returns before any data is removed. A null
     * or empty array schedules nothing.
     */
    @Override
    public void removeThreads(final long[] conversationIds) {
        if (conversationIds != null && conversationIds.length > 0) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Messages are deleted, local conversations reset rather than deleted, server
                    // conversation rows deleted, and then each conversation's notification is
                    // cleared.
                    ChatMessage.deleteBatch(conversationIds);
                    LocalConversation.resetConversations(conversationIds);
                    ServerConversation.deleteServerConversations(conversationIds);
                    for (long conversationId : conversationIds) {
                        NotificationController.getInstance().clearChatNotification(conversationId);
                    }
                }
            });
        }
    }

    @Override
    public Uri getContentUri() {
        return LyncServerConversationContract.CONTENT_URI;
    }

    /**
     * True only when the latest app details exist and carry a non-empty base URL.
     */
    @Override
    public boolean isConfigured() {
        final LyncAppDetails appDetails = LyncAppDetails.getLatest();
        return appDetails != null && !TextUtils.isEmpty(appDetails.getAppBaseUrl());
    }

    /**
     * The base class cleanup runs first, then app details, server conversations and conversation
     * logs are removed. The last history check time is reset to 0 so the next history check starts
     * from the beginning.
     */
    @Override
    public void clearAll() {
        FileLogger.debug(TAG, "Cleaning up chat data");
        super.clearAll();
        LyncAppDetails.deleteAll();
        ServerConversation.deleteAllServerConversations();
        ConversationLog.deleteAllConversationLogs();
        LyncEventHandler.setLastHistoryCheck(0L);
    }

    /**
     * Only cached contact search results are discarded; conversations and contacts are kept.
     */
    @Override
    public void refresh() {
        ContactSearchResult.deleteAll();
    }

    /**
     * Removes or ages out data older than the account's history limit. The limit defaults to 90
     * days when no account or settings can be loaded.
     */
    @Override
    public void notifyChanged() {
        FileLogger.debug(TAG, "Cleaning up chat data beyong set history limit");
        long historyLimit = 90L;
        AccountDetails loadedAccountInfo = AccountDetails.loadAccount();
        if (loadedAccountInfo != null) {
            final SettingInfo settings = SettingInfo.fromJson(loadedAccountInfo.getSettings());
            if (settings != null) {
                historyLimit = settings.getHistoryLimit();
            }
        }
        // history limit is in days
        final long timestampBefore = System.currentTimeMillis() - (historyLimit * 86400000L);
        final String whereConditionMessageTable = new QueryBuilder().append("timestamp")
                .lessThan(timestampBefore).build();
        // Each table gets its own selection because the time column differs: timestamp,
        // lastUpdateTime or logTimestamp.
        final String whereConditionServerConvTable = new QueryBuilder().append("timestamp")
                .lessThan(timestampBefore).build();
        final String whereConditionLocalConvTable = new QueryBuilder().append("lastUpdateTime")
                .lessThan(timestampBefore).build();
        final String whereConditionLogsTable = new QueryBuilder().append("logTimestamp")
                .lessThan(timestampBefore).build();
        final ContentValues contentValue = new ContentValues();
        // Old local conversations are not deleted; they are updated to convStatus 2.
        contentValue.put("convStatus", 2);
        final ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
        final ContentProviderOperation messageReadOpr = ContentProviderOperation
                .newUpdate(MessageContract.CONTENT_URI).withSelection(whereConditionMessageTable, null)
                .withValue("status", "read").build();
        final ContentProviderOperation messageDeleteOpr = ContentProviderOperation
                .newDelete(MessageContract.CONTENT_URI).withSelection(whereConditionMessageTable, null).build();
        final ContentProviderOperation deleteServerConversationOpr = ContentProviderOperation
                .newDelete(LyncServerConversationContract.CONTENT_URI)
                .withSelection(whereConditionServerConvTable, null).build();
        final ContentProviderOperation updateLocalConversationOpr = ContentProviderOperation
                .newUpdate(ConversationTable.contentUri).withSelection(whereConditionLocalConvTable, null)
                .withValues(contentValue).build();
        final ContentProviderOperation deleteConversationLogsOpr = ContentProviderOperation
                .newDelete(LyncConversationLogsTable.contentUri).withSelection(whereConditionLogsTable, null).build();
        // Operations are applied in list order: old messages are first marked read and then
        // deleted with the same selection, followed by server conversations, local conversations
        // and logs.
        contentProviderOperations.add(messageReadOpr);
        contentProviderOperations.add(messageDeleteOpr);
        contentProviderOperations.add(deleteServerConversationOpr);
        contentProviderOperations.add(updateLocalConversationOpr);
        contentProviderOperations.add(deleteConversationLogsOpr);
        // All five operations go in one applyBatch call on the app's provider authority.
        try {
            MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .applyBatch("com.example.securechat.provider",
                            contentProviderOperations);
            FileLogger.debug(TAG, "Data cleanup successful");
            // The cleanup time is recorded only after the batch succeeds. Any exception is logged
            // and leaves the stored time unchanged.
            ProfileKeyStore.putLong("lastDataCleanupTimestamp", System.currentTimeMillis());
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception while clearing chat data beyond history limit");
        }
    }

    /**
     * Maps each pending incoming server conversation to its local conversation. Server rows whose
     * local id finds nothing are skipped. Returns null, not an empty set, when there are no
     * pending conversations.
     */
    @Override
    public Set<LocalConversation> getConversations() {
        final List<ServerConversation> pendingConversations = ServerConversation
                .getPendingIncomingConversations();
        Set<LocalConversation> pendingConversationSet = null;
        if (pendingConversations != null && pendingConversations.size() > 0) {
            pendingConversationSet = new HashSet<>();
            for (int i = 0; i < pendingConversations.size(); i++) {
                final LocalConversation localConv = LocalConversation
                        .findById(pendingConversations.get(i).getLocalConvId());
                if (localConv != null) {
                    pendingConversationSet.add(localConv);
                }
            }
        }
        return pendingConversationSet;

    }

    /*
    Formatting the participant names to be shown as topic,
    taking only first two names, remaining are summed in terms of number of other participants.
     */
    private String formatParticipantNames(String participantNames) {
        String formatedParticipantNames = "";
        if (TextUtils.isEmpty(participantNames)) {
            formatedParticipantNames = "";
        } else {
            if (participantNames.endsWith(", ")) {
                participantNames = participantNames.substring(0,
                        participantNames.length() - ", ".length());
            }
            String[] splitParticipants = participantNames.split(", ");
            if (splitParticipants != null && splitParticipants.length == 2) {
                formatedParticipantNames = participantNames;
            } else if (splitParticipants != null && splitParticipants.length > 2) {
                StringBuffer topicFormattingSting = new StringBuffer();
                topicFormattingSting.append(splitParticipants[0]).append(", ").
                        append(splitParticipants[1]).append(" ").append(MaaS360SecureChatApplication.getInstance().getString(R.string.topic_sender_name_suffix, splitParticipants.length - 2));
                formatedParticipantNames = topicFormattingSting.toString();
            }
            else {
                formatedParticipantNames = participantNames.toString();
            }
        }
        return formatedParticipantNames;
    }

    /**
     * Inserts one log row per URI, each starting with retryCount 0, status "received" and empty
     * transcript URI and thread id. The shared ContentValues has only conversationLogUri replaced
     * on each pass. A null list still calls applyBatch with an empty batch and logs a count of 0.
     */
    public void insertConversationLogs(final List<String> uriList) {
        final ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
        ContentProviderOperation op = null;
        if (uriList != null) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("retryCount", 0);
            contentValues.put("conversationLogTranscriptUri", "");
            contentValues.put("threadId", "");
            contentValues.put("status", "received");
            for (String uri : uriList) {
                contentValues.put("conversationLogUri", uri);
                op = ContentProviderOperation.newInsert(LyncConversationLogsTable.contentUri).
                        withValues(contentValues).build();
                contentProviderOperations.add(op);
            }
        }
        try {
            MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .applyBatch("com.example.securechat.provider",
                            contentProviderOperations);
            FileLogger.debug(TAG, "Number of conversation logs inserted successfully : "
                    + contentProviderOperations.size());
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Exception while inserting conversation logs");
        }
    }

    /**
     * participants holds the chat user ids to look up, and participantInfoList holds the contacts
     * that should end up flagged. Stored contacts with those ids are rewritten with a final
     * constructor argument of 1 when they are in the list, or 0 when they are not and
     * getIsMyContact is non-zero. Listed contacts with no stored row are inserted.
     */
    public void syncParticipants(final List<String> participants, final List<Contact2> participantInfoList) {
        final List<Contact2> insertContacts = new ArrayList<>();
        final List<Contact2> updateContacts = new ArrayList<>();

        // Builds one "?" placeholder per id and binds the ids as selection arguments. allContacts
        // then keeps only the stored contacts outside that id set.
        final List<Contact2> contacts = Contact2.queryContacts("chatUserId IN ( " + TextUtils.join(",", Collections.nCopies(participants.size(), "?")) + " ) ",
                participants.toArray(new String[0]), null);
        final List<Contact2> allContacts = Contact2.queryContacts(null, null, null);
        if (allContacts != null) {
            allContacts.removeAll(contacts);
        }
        for (final Contact2 dbContact : contacts) {
            boolean isPresentInUserList = false;
            for (final Contact2 participant : participantInfoList) {
                if (dbContact.getChatUserId().equalsIgnoreCase(
                        participant.getChatUserId())) {
                    updateContacts
                            .add(new Contact2(dbContact.getChatUserId(), dbContact
                                    .getEmailId(), dbContact.getPresence(),
                                    dbContact.getName(), 1));
                    isPresentInUserList = true;
                    break;
                }
            }
            // A stored contact missing from the list is rewritten with 0 only if its
            // getIsMyContact is not already 0, so rows already at 0 are not updated again.
            if (!isPresentInUserList && dbContact.getIsMyContact() != 0) {
                updateContacts.add(new Contact2(dbContact.getChatUserId(), dbContact
                        .getEmailId(), dbContact.getPresence(), dbContact.getName(),
                        0));
            }
        }

        // All chat id comparisons in this method ignore case.
        for (final Contact2 participant : participantInfoList) {
            boolean isPresentInDbContactList = false;
            for (final Contact2 dbContact : contacts) {
                if (participant.getChatUserId().equalsIgnoreCase(
                        dbContact.getChatUserId())) {
                    isPresentInDbContactList = true;
                    if (dbContact.getIsMyContact() != 1) {
                        updateContacts
                                .add(new Contact2(dbContact.getChatUserId(), dbContact
                                        .getEmailId(), dbContact.getPresence(),
                                        dbContact.getName(), 1));
                    }
                    break;
                }
            }

            // A listed contact whose id was not in the queried set may still be stored under an id
            // that differs in case, or one outside participants. In that case it goes to the
            // update list, and only truly new contacts are inserted.
            if (!isPresentInDbContactList) {
                final Contact2 newContact = new Contact2(participant.getChatUserId(),
                        participant.getEmailId(), participant.getPresence(),
                        participant.getName(), 1);
                boolean isPersistedContact = false;
                for (final Contact2 contact : allContacts) {
                    if (participant.getChatUserId().equalsIgnoreCase(
                            contact.getChatUserId())) {
                        isPersistedContact = true;
                        break;
                    }
                }
                if (isPersistedContact) {
                    updateContacts.add(newContact);
                } else {
                    insertContacts.add(newContact);
                }
            }
        }
        // Inserts run before updates.
        Contact2.insertContacts(insertContacts);
        Contact2.updateContacts(updateContacts);
    }

    /**
     * Reconciles stored groups with the server list by id: new server groups are inserted, groups
     * whose name differs are updated with the server copy, and stored groups absent from the
     * server are deleted. Id and name comparisons are case-sensitive.
     */
    public void syncServerGroups(final List<Group2> serverGroupList) {
        final List<Group2> insertGroups = new ArrayList<>();
        final List<Group2> updateGroups = new ArrayList<>();
        final List<Group2> deleteGroups = new ArrayList<>();
        List<Group2> clientGroupList = Group2.queryGroups(null, null, null);
        boolean isPresentOnClient = false;

        //insert server groups not present on client, update renamed ones
        for (Group2 serverGroup : serverGroupList) {
            isPresentOnClient = false;
            //check if present on client
            for (Group2 clientGroup : clientGroupList) {
                if (serverGroup.getId().equals(clientGroup.getId())) {
                    isPresentOnClient = true;
                    FileLogger.info(TAG, "Server group already present in DB: update " + serverGroup.getName());
                    if (!clientGroup.getName().equals(serverGroup.getName())) {
                        updateGroups.add(serverGroup);
                    }
                    break;
                }
            }
            if (!isPresentOnClient) {
                FileLogger.info(TAG, "Server group not present in DB: insert " + serverGroup.getName());
                insertGroups.add(serverGroup);
            }
        }

        //delete groups not present on server
        boolean isPresentOnServer = false;
        for (Group2 clientGroup : clientGroupList) {
            isPresentOnServer = false;
            //check if present on server
            for (Group2 serverGroup : serverGroupList) {
                if (clientGroup.getId().equals(serverGroup.getId())) {
                    isPresentOnServer = true;
                    break;
                }
            }
            //delete from client
            if (!isPresentOnServer) {
                FileLogger.info(TAG, "DB group not present in Server: delete " + clientGroup.getName());
                deleteGroups.add(clientGroup);
                // The group's membership rows are deleted at once, inside the loop, before any of
                // the batched group changes below run.
                ContactGroup.deleteGroups("groupId= ?", new String[]{clientGroup.getId()});
            }
        }
        // Group changes are applied in the order update, insert, delete.
        Group2.updateGroups(updateGroups);
        Group2.insertGroups(insertGroups);
        Group2.deleteGroups(deleteGroups);
    }

    /**
     * Makes the stored membership of groupId match groupMembers. Example: stored members {a, b}
     * and server members {b, c} insert c and delete a.
     */
    public void syncGroupMembers(final String groupId, final List<Contact2> groupMembers) {
        final List<ContactGroup> insertContactGroups = new ArrayList<>();
        final List<ContactGroup> deleteContactGroups = new ArrayList<>();
        boolean isPresentOnClient = false;
        final List<String> dbContacts = ContactGroup.queryContactChatIds("groupId=?", new String[]{groupId}, null);

        // Contact rows for current and incoming members are refreshed before membership rows
        // change. Membership ids are then compared case-sensitively, unlike the case-insensitive
        // matching in syncParticipants.
        syncParticipants(dbContacts, groupMembers);
        final List<String> members = new ArrayList<>();
        for (Contact2 groupMember : groupMembers) {
            members.add(groupMember.getChatUserId());
        }
        //insert members not present on client
        for (String member : members) {
            isPresentOnClient = false;
            for (String clientContact : dbContacts) {
                if (member.equals(clientContact)) {
                    isPresentOnClient = true;
                    break;
                }
            }
            if (!isPresentOnClient) {
                insertContactGroups.add(new ContactGroup(groupId, member));
            }
        }

        //delete members not present on server
        boolean isPresentOnServer = false;
        for (String clientContact : dbContacts) {
            isPresentOnServer = false;
            for (String member : members) {
                if (member.equals(clientContact)) {
                    isPresentOnServer = true;
                    break;
                }
            }
            if (!isPresentOnServer) {
                deleteContactGroups.add(new ContactGroup(groupId, clientContact));
            }
        }
        ContactGroup.insertContactGroups(insertContactGroups);
        ContactGroup.deleteContactGroups(deleteContactGroups);
    }
}
