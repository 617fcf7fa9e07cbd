/*
 * Runs the app's chat notifications as a lazily created singleton. Construction creates the
 * channel, registers the lock receiver, reads the notification setting from the account, starts a
 * shared background looper and registers content observers on it: the account observer always, the
 * chat and invite observers only while notifications are on. The observers and the receiver build
 * notification content and call showChatNotification, which assembles a builder and posts it under
 * the "CHAT" tag with a per-conversation id. The cancel methods remove posted notifications and
 * update message state.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.ui.models.SettingInfo;

public class NotificationController {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    static volatile NotificationController instance;

    final static String TAG = NotificationController.class.getSimpleName();

    /**
     * Static, so every observer shares one looper thread and handler, created by
     * ensureLooperThread.
     */
    private static NotificationThread looperThread;
    private static Handler handler;

    /**
     * -1 means no conversation is set as active.
     */
    private long activeConversationId = -1;
    /**
     * Package-visible so ScreenLockReceiver can call the observers directly; null while
     * unregistered.
     */
    ContentObserver chatObserver;

    ContentObserver inviteObserver;
    private ContentObserver accountObserver;

    private ScreenLockReceiver receiver;

    /**
     * Read by both observers before they build anything; written only through
     * setShowNotifications.
     */
    boolean showNotifications = false;

    final Context context = MaaS360SecureChatApplication.getInstance();

    private final NotificationManager notificationManager = (NotificationManager) context.getSystemService(
            Context.NOTIFICATION_SERVICE);


    private NotificationController() {
        // From Android 8 a notification is shown only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id "CHAT" must match the id given to the builder in buildNotification.
            notificationManager.createNotificationChannel(new NotificationChannel("CHAT",
                    context.getString(StringIds3.chat_app_name), NotificationManager.IMPORTANCE_HIGH));
        }

        IntentFilter filter = new IntentFilter();
        // Lock-status changes make the receiver re-run both observers, so notification content
        // follows the lock state.
        filter.addAction("com.zalrenex.maas360.android.securechat.CONTAINER_LOCK_STATUS_CHANGED");
        receiver = new ScreenLockReceiver();
        context.registerReceiver(receiver, filter);


        // Defaults to true when there is no account or its settings are empty.
        showNotifications = true;
        AccountDetails account = AccountDetails.loadAccount();
        if(account != null && !TextUtils.isEmpty(account.getSettings())){
            showNotifications = SettingInfo.fromJson(account.getSettings()).getNotification();
        }

        // Registers the chat and invite observers, or unregisters them when the setting is off.
        setShowNotifications(showNotifications);

        // The account observer needs the handler, so the looper must run before it is registered.
        ensureLooperThread();

        registerAccountObserver();

    }

    /**
     * Double-checked locking: the class lock is taken only while the instance is still null.
     */
    public static NotificationController getInstance() {
        if (instance == null) {
            synchronized (NotificationController.class) {
                // Only once.
                if (instance == null) {
                    instance = new NotificationController();
                }
            }
        }
        return instance;
    }

    private void ensureLooperThread() {
        // getLooper blocks until the started thread has prepared its looper, so the handler is
        // bound to a running loop.
        if (looperThread == null) {
            looperThread = new NotificationThread();
            looperThread.start();
            handler = new Handler(looperThread.getLooper());
        }
    }

    private NotificationCompat.Builder buildNotification(AccountDetails account, String title, final CharSequence contentText,
                                              final SpannableStringBuilder contentBigText, final Intent intent, final int smallIcon,
                                              final Bitmap largeIcon, final Integer number, final boolean shouldHonour, final boolean cancel, final int notificationId) {

        PendingIntent pi = null;

        if (intent != null) {
            // The notification id doubles as the request code, so each conversation gets its own
            // PendingIntent; FLAG_UPDATE_CURRENT replaces the extras of an existing one.
            pi = PendingIntentCompat.getActivity(context, notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder active = new NotificationCompat.Builder(context, "CHAT").setContentIntent(pi).setContentTitle(title).setAutoCancel(cancel).setWhen(System.currentTimeMillis());


        // Empty text is not set; the expanded text is also used as the ticker.
        if(!TextUtils.isEmpty(contentText)) {
            active.setContentText(contentText);
        }

        if(!TextUtils.isEmpty(contentBigText)){
            active.setTicker(contentBigText);
        }

        // Large icon preference: branded icon, then the given bitmap, then the launcher drawable.
        Bitmap iconBitmap = ChatBrandedIcon.getIcon();
        if(iconBitmap != null){
            active.setLargeIcon(iconBitmap);
        } else if (largeIcon != null) {
            active.setLargeIcon(largeIcon);
        } else {
            active.setLargeIcon(((BitmapDrawable)ContextCompat.getDrawable(MaaS360SecureChatApplication.getInstance(), DrawableIds.ic_chat_app_launcher)).getBitmap());
        }

        // -1 selects the default drawer icon; showChatNotification always passes -1.
        if(smallIcon != -1) {
            active.setSmallIcon(smallIcon);
        } else {
            active.setSmallIcon(DrawableIds.ic_chatapp_drawer);
        }

        if(shouldHonour){
            applyAccountSettings(active, account);
        }

        // On API 16 and later the expanded text is shown in a big-text style with the count as
        // summary; earlier versions get only a badge number. A number of -1, as invites pass, adds
        // neither.
        if(supportsExpandedNotifications()){
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(contentBigText);

            if(number > 0){
                bigTextStyle.setSummaryText(String.valueOf(number));
            }
            active.setStyle(bigTextStyle);
        } else if (number > 0) {
            active.setNumber(number);
        }

        return active;
    }

    private static boolean supportsExpandedNotifications(){
        return Build.VERSION.SDK_INT < 16 ? false : true;
    }

    // Chat and invite notification ids use separate offsets so they do not collide.
    final int getChatNotificationId(long singleId) {
        // E.g. conversation 7 gives chat id 268435463, and the invite method gives 536870919.
        return (int) (268435456L + singleId);
    }

    final int getInviteNotificationId(long singleId) {
        return (int) (536870912L + singleId);
    }

    final void showChatNotification(final AccountDetails account, final String header,
            final String contentText,final SpannableStringBuilder contentBigText,final Intent intent,
            final int notificationId, final Bitmap largeIcon, final Integer number, final boolean shouldHonour, final boolean cancel) {

        NotificationCompat.Builder active = buildNotification(account,header, contentText, contentBigText, intent, -1, largeIcon, number, shouldHonour, cancel, notificationId);

        // Posted under the "CHAT" tag, which cancelChatNotifications uses to remove all of them.
        NotificationTracker.notifyTagged(notificationManager, "CHAT", "CHAT",
                notificationId, active.build());

    }

    private void applyAccountSettings(NotificationCompat.Builder builder,
            AccountDetails account) {
        // Lights are always on; vibration is added only when the settings ask for it.
        int defaults = Notification.DEFAULT_LIGHTS;

        boolean useVibration = false;
        String ringtone = null;

        if (account != null) {
            // Settings are parsed again from the account's JSON on every notification.
            SettingInfo settings = SettingInfo.fromJson(account.getSettings());
            if (settings != null) {
                ringtone = settings.getRingtone();
                useVibration = settings.getVibrate();
            }
        }

        if (useVibration) {
            defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
        }

        // The ringtone string is parsed as a URI and used as the sound; empty means the builder's
        // default sound.
        if (!TextUtils.isEmpty(ringtone)) {
            Uri uri = Uri.parse(ringtone);
            builder.setSound(uri);
        }
        builder.setDefaults(defaults);

    }

    /**
     * Called from the constructor and from AccountObserver whenever the account setting changes.
     */
    public void setShowNotifications(boolean show) {

        this.showNotifications = show;

        FileLogger.debug(TAG, " Show notifications : " + show);

        if (show) {
            registerChatObserver();
            registerInviteObserver();
        } else {
            unregisterChatObserver();
            unregisterInviteObserver();
        }
    }

    public boolean isShowNotifications() {
        return showNotifications;
    }

    private void registerChatObserver() {
        if (chatObserver == null) {
            ensureLooperThread();
            chatObserver = new ChatObserver(handler);
            // True also delivers changes to descendant URIs of the notification URI.
            context.getContentResolver().registerContentObserver(MessageContract.NOTIFICATION_URI, true,
                    chatObserver);
        }
    }

    private void unregisterChatObserver() {
        if (chatObserver != null) {
            context.getContentResolver().unregisterContentObserver(chatObserver);
            chatObserver = null;
        }
    }

    private void registerAccountObserver() {
        if(accountObserver == null){
            ensureLooperThread();
            accountObserver = new AccountObserver(handler);
            // False: only changes to the exact account URI fire this observer.
            context.getContentResolver().registerContentObserver(UserAccountTable.contentUri, false, accountObserver);
        }
    }

    private void registerInviteObserver() {
        if (inviteObserver == null) {
            ensureLooperThread();
            // If the store or its URI is null, inviteObserver stays null, so a later
            // setShowNotifications(true) tries again.
            ConversationStore helper = ChatDatabaseHelperFactory.createDatabaseHelper();
            if (helper == null) {
                return;
            }
            Uri uri = helper.getContentUri();
            if (uri == null) {
                return;
            }

            inviteObserver = new InviteObserver(handler);
            context.getContentResolver().registerContentObserver(uri, true, inviteObserver);
        }
    }

    private void unregisterInviteObserver() {
        if (inviteObserver != null) {
            context.getContentResolver().unregisterContentObserver(inviteObserver);
            inviteObserver = null;
        }
    }

    public void setActiveConversationId(long activeConversationId) {
        this.activeConversationId = activeConversationId;
    }

    public long getActiveConversationId() {
        return this.activeConversationId;
    }

    /**
     * Removes every "CHAT"-tagged notification, then marks all messages dismissed.
     */
    public void cancelChatNotifications(){
        NotificationTracker.cancelAllTagged(notificationManager, "CHAT");


        ChatMessage.markAllDismissed();
    }

    /**
     * Removes only this conversation's chat notification; its invite notification uses another id
     * and stays.
     */
    public void clearChatNotification(long conversationId){
        NotificationTracker.cancelTagged(notificationManager, "CHAT", "CHAT", getChatNotificationId(conversationId));
        ChatMessage.dismissConversation(conversationId);

    }
}
