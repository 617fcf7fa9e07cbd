/*
 * Watches the account data and, on each change, reloads the account and passes its notification
 * setting to the shared controller, which then registers or drops the chat and invite observers.
 */
package unnamed;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.zalrenex.maas360.android.securechat.ui.models.SettingInfo;

class AccountObserver extends ContentObserver {

    public AccountObserver(Handler handler) {
        super(handler);
    }


    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        refreshAccountSettings();

    }

    /**
     * Calls super, whose default forwards to the one-argument onChange, so changes that carry a
     * URI still reach refreshAccountSettings.
     */
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
    }


    private void refreshAccountSettings(){

        FileLogger.info(NotificationController.TAG, " Account object updated ", Thread.currentThread().getName());

        AccountDetails account = AccountDetails.loadAccount();

        // With no account or empty settings, the current notification state is left as it is.
        if(account != null && !TextUtils.isEmpty(account.getSettings())){

            SettingInfo info = SettingInfo.fromJson(account.getSettings());
            // Besides storing the flag, this registers or unregisters the chat and invite
            // observers.
            NotificationController.instance.setShowNotifications(info.getNotification());

        }

    }
}
