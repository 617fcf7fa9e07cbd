/*
 * Turns unnotified chat messages into one system notification per conversation. It runs when
 * message content changes, or when the lock receiver calls it directly. It checks the controller's
 * on/off flag and the lock policy, groups messages by local conversation id, builds a title and an
 * expanded summary for each group, marks messages notified and hands each result to the
 * controller. When the container is locked under a restrict-on-lock policy, or the SDK is not
 * activated, the message text is replaced by a plural-aware count.
 */
package unnamed;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import com.zalrenex.maas360.android.apppolicy.policy.MaaS360AppPolicy;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatStartupActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ChatObserver extends ContentObserver {

    public ChatObserver(Handler handler) {
        super(handler);
    }


    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // True makes the controller apply ringtone and vibration settings; the lock receiver calls
        // with false.
        notifyChatMessages(true);
    }


    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
    }


    public void notifyChatMessages(boolean honour) {

        // The flag is read from the controller singleton, which must already exist before this
        // observer can be registered.
        if (!NotificationController.instance.showNotifications) {
            FileLogger.info(NotificationController.TAG, " Show notifications off, not doing anything");
            return;

        }

        boolean hideDisplayContent = false;

        // Content is hidden only when the container is locked and the policy asks for it; an
        // unactivated SDK also hides content.
        try{
            boolean restrictOnLock = MaaS360AppPolicy.getChatPolicy().isRestrictNotificationsOnLock();
            boolean isLocked = MaaS360Sdk.getInstance(false).isContainerLocked();
            if(isLocked && restrictOnLock){
                hideDisplayContent = true;
            }
        } catch (SdkNotActivatedException e){
            FileLogger.error(NotificationController.TAG, "SDK not activated");
            hideDisplayContent = true;
        }

        // Newest first; the grouping below keeps this order, so each conversation's first five
        // entries are its newest.
        List<ChatMessage> messages = ChatMessage.listUnnotified("timestamp DESC ");
        if (messages == null || messages.size() <= 0) {
            FileLogger.info(NotificationController.TAG, " No messages for notifications");
            return;
        }
        // Groups messages by conversation, e.g. messages for conversations 3, 5, 3 become {3: [m1,
        // m3], 5: [m2]}.
        Map<Long, List<ChatMessage>> messageMap = new HashMap<Long, List<ChatMessage>>();
        for (int i = 0; i < messages.size(); i++) {
            ChatMessage message = messages.get(i);
            List<ChatMessage> messageList = messageMap.get(message.getLocalConvId());
            if (messageList == null) {
                messageList = new ArrayList<>();
            }
            messageList.add(message);
            messageMap.put(message.getLocalConvId(), messageList);
        }

        Intent intent = null;

        AccountDetails account = AccountDetails.loadAccount();

        String messageSummary = "";
        int numberOfMessages = 0;

        // HashMap iteration order is unspecified, so conversations are notified in no defined
        // order.
        for (Long key : messageMap.keySet()) {
            long conversationId = key;
            List<ChatMessage> conversationMessages = messageMap.get(conversationId);
            LocalConversation conversation = LocalConversation.findById(conversationId);

            SpannableStringBuilder summary = new SpannableStringBuilder();

            if (conversationMessages != null && conversationMessages.size() > 0) {
                numberOfMessages = conversationMessages.size();

                if (conversation != null) {

                    // The topic is the notification text unless content is hidden, in which case a
                    // count replaces it below.
                    messageSummary = conversation.getTopic();

                    intent = new Intent(NotificationController.instance.context, ChatStartupActivity.class);
                    intent.setAction("com.zalrenex.maas360.android.securechat.NEW_CONVERSATION");
                    // Chat taps skip session setup, unlike invite taps, which pass true.
                    intent.putExtra("APP_SESSION_SETUP_REQUIRED", false);
                    intent.putExtra("LOCAL_CONVERSATION_ID", conversationId);

                    int numberOfSummaries = 0;
                    boolean showAndMore = false;
                    int remaining = 0;


                    // Caps the listed lines at five, e.g. 8 messages give 5 lines and remaining 3
                    // for the "and n more" text.
                    if(conversationMessages.size() > 5){
                        showAndMore = true;
                        numberOfSummaries = 5;
                        remaining = conversationMessages.size() - 5;
                    } else {
                        numberOfSummaries = conversationMessages.size();
                    }

                    if ("group".equals(conversation.getType())) {
                        if (hideDisplayContent) {
                            // getQuantityString picks the plural form by count and also formats
                            // the count into the text.
                            messageSummary = NotificationController.instance.context.getResources().getQuantityString(StringIds2.number_of_messages_in_group, conversationMessages.size(), conversationMessages.size());
                        }
                        else {
                            for (int i = 0; i < numberOfSummaries; i++) {
                                ChatMessage message = conversationMessages.get(i);
                                SpannableStringBuilder singleNotification = new SpannableStringBuilder();
                                Contact2 sender = Contact2.findByChatUserId(message.getSenderId());
                                // Each group line reads "Name:content" followed by a newline.
                                singleNotification.append(sender.getName()).append(":").append(message.getMessageContent()).append("\n");

                                // Bolds only the sender name, from offset 0 to the name's length.
                                singleNotification.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, sender.getName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                summary.append(singleNotification);

                            }


                            if(showAndMore && remaining > 0){
                                summary.append(NotificationController.instance.context.getString(StringIds3.and_n_more, remaining));
                            }

                        }
                    } else {
                        if (hideDisplayContent) {
                            messageSummary = NotificationController.instance.context.getResources().getQuantityString(StringIds2.number_of_messages_in_conversation, conversationMessages.size(), conversationMessages.size());
                        }
                        else {

                            for (int i = 0; i < numberOfSummaries; i++) {
                                ChatMessage message = conversationMessages.get(i);
                                summary.append(message.getMessageContent() + "\n");
                            }

                            if(showAndMore && remaining > 0){
                                summary.append(NotificationController.instance.context.getString(StringIds3.and_n_more, remaining));
                            }

                        }
                    }
                }
            }

            // Runs once for each conversation entry, before that conversation's notification is
            // posted.
            ChatMessage.markAllNotified();

            // The header is empty; the id comes from the conversation id, so each conversation
            // keeps its own notification slot.
            NotificationController.instance.showChatNotification(account, "",
                    messageSummary, summary, intent,
                    NotificationController.instance.getChatNotificationId(conversationId), null, numberOfMessages, honour, true);
        }

    }


}
