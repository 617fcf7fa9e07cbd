/*
 * Posts one invite notification for each conversation the conversation store returns, when the
 * invite content changes or when the lock receiver calls it directly. It does nothing while the
 * app is in the foreground or while the controller's flag is off. Under the lock policy, or with
 * an unactivated SDK, it shows only a generic invite line instead of the conversation topic.
 */
package unnamed;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableStringBuilder;

import com.zalrenex.maas360.android.apppolicy.policy.MaaS360AppPolicy;
import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatStartupActivity;

import java.util.Set;

class InviteObserver extends ContentObserver {


    public InviteObserver(Handler handler) {
        super(handler);
    }


    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // True makes the controller apply the account's ringtone and vibration settings.
        notifyInvites(true);
    }


    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
    }


    public void notifyInvites(boolean honour){


        // The foreground check runs first, so no store or policy access happens while the app is
        // visible.
        if(ActivityTracker.getInstance().isInForeground()){
            FileLogger.info(NotificationController.TAG, " App in foreground ,skipping invite notification");
            return;
        }


        if (!NotificationController.instance.showNotifications) {
            FileLogger.info(NotificationController.TAG, " Show notifications off, not doing anything");
            return;

        }

        boolean hideDisplayContent = false;

        // Hide content only when locked under the restrict-on-lock policy; an unactivated SDK is
        // treated as hidden.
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

        ConversationStore helper = ChatDatabaseHelperFactory.createDatabaseHelper();

        // Without a store, or with no conversations, nothing is posted.
        if (helper == null) {
            return;
        }

        Set<LocalConversation> conversations = helper.getConversations();

        if (conversations == null || conversations.size() <= 0) {
            return;
        }

        AccountDetails account = AccountDetails.loadAccount();

        for (LocalConversation conv : conversations) {

            Intent intent = new Intent(NotificationController.instance.context, ChatStartupActivity.class);
            intent.setAction("com.zalrenex.maas360.android.securechat.NEW_CONVERSATION");
            // Unlike chat taps, invite taps ask ChatStartupActivity to set up the app session.
            intent.putExtra("APP_SESSION_SETUP_REQUIRED", true);
            intent.putExtra("LOCAL_CONVERSATION_ID", conv.getId());


            String inviteText = "";
            SpannableStringBuilder invitesBigText = new SpannableStringBuilder();

            // Group conversations use the meeting-invite text, all others the messaging-invite
            // text.
            if ("group".equals(conv.getType())) {
                if (hideDisplayContent) {
                    inviteText = MaaS360SecureChatApplication.getInstance().getString(
                            StringIds3.online_meeting_invite_text);
                } else {
                    // Visible mode shows the topic as the text and the generic invite line as the
                    // expanded text; hidden mode shows only the generic line.
                    inviteText = conv.getTopic();
                    invitesBigText.append(MaaS360SecureChatApplication.getInstance().getString(
                            StringIds3.online_meeting_invite_text));
                }

            } else {
                if (hideDisplayContent) {
                    inviteText = MaaS360SecureChatApplication.getInstance().getString(
                            StringIds3.messaging_invite_text);
                } else {
                    inviteText = conv.getTopic();
                    invitesBigText.append(MaaS360SecureChatApplication.getInstance().getString(
                            StringIds3.messaging_invite_text));

                }
            }

            // A number of -1 adds no summary count or badge, because buildNotification acts only
            // on values above zero; the invite id offset keeps it apart from chat ids.
            NotificationController.instance.showChatNotification(account, "",
                    inviteText, invitesBigText, intent,
                    NotificationController.instance.getInviteNotificationId(conv.getId()), null, -1, honour, true);

        }

    }


}
