/*
 * Rewrites the stored account's settings JSON so its server history limit is set from its history
 * limit after clamping, then saves the JSON back through AccountDetails.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zalrenex.maas360.android.securechat.ui.models.SettingInfo;

/**
 * Utility class to update exchange credentials in the application.
 */
public class ExchangeCredentialsUpdater {

    private static final String logTag = ExchangeCredentialsUpdater.class.getSimpleName();


    /**
     * Updates exchange credentials in account.
     */
    public static void updateExchangeCredentials() {
        AccountDetails account = AccountDetails.loadAccount();
        // Does nothing when no account loads or its settings string is empty, so fromJson only
        // ever gets non-empty input.
        if (account != null && !TextUtils.isEmpty(account.getSettings())) {
            SettingInfo info = SettingInfo.fromJson(account.getSettings());
            // The new server limit comes from the history limit, clamped by ChatPolicyHelper, not
            // from the previous server limit.
            info.setServerHistoryLimit(ChatPolicyHelper.clampServerHistoryPeriod(info.getHistoryLimit()));
            ContentValues values = new ContentValues();
            // Only the settings column goes into values, so updateAccount changes nothing else.
            values.put("settings", info.toJson());
            AccountDetails.updateAccount(values);
            FileLogger.debug(logTag, "Exchange credentials updated successfully in account");
            FileLogger.info(logTag, "Exchange credentials updated successfully in account");
        }
    }
}
