/*
 * Edits chat preferences held in a SettingInfo model, shows them as checkboxes and summaries, and
 * writes them back to the stored account when the fragment is destroyed. onCreate restores the
 * model or parses it from the account's settings JSON, onStart copies it into the UI through
 * applySettings, and clicks, the ringtone picker result and choice-dialog results update both the
 * UI and the model. saveSettings compares the new settings with the stored ones to start or stop
 * notification service actions, recompute the server history limit and schedule data cleanup.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.text.TextUtils;

import com.zalrenex.maas360.android.apppolicy.policy.MaaS360ChatPolicy;
import com.zalrenex.maas360.android.securechat.gcm.ChatGCMNotificationsService;
import com.zalrenex.maas360.android.securechat.ui.models.SettingInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

    static final String TAG = ChatSettingsFragment.class.getSimpleName();
    CheckBoxPreference notificationPref;
    /**
     * Static, so one model is shared by all instances of this fragment; onCreate replaces it every
     * time.
     */
    private static SettingInfo settingInfo;
    Preference ringtonePref;
    Preference historyLimitPref;
    Preference syncModePref;
    CheckBoxPreference vibratePref;

    public ChatSettingsFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the model comes from the saved bundle, so unsaved edits survive;
        // otherwise it is parsed from the account.
        if (savedInstanceState != null) {
            settingInfo = savedInstanceState.getParcelable("settings_info");

        } else {
            // loadSettings overwrites this fresh instance with the one parsed from the account's
            // settings.
            settingInfo = new SettingInfo();
            loadSettings();

        }
        // super.onCreate has already run onCreatePreferences, so the vibrate and ringtone
        // preferences are bound when they are hidden here.
        if (!settingInfo.getNotification()) {
            setNotificationPrefsVisible(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("settings_info", settingInfo);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // The keys looked up below must match the keys in this XML resource, and onPreferenceClick
        // dispatches on the same strings.
        addPreferencesFromResource(XmlIds.settings_preferences);
        ringtonePref = findPreference((CharSequence) "mRingtone");
        notificationPref = (CheckBoxPreference) findPreference((CharSequence) "mNotification");
        historyLimitPref = findPreference((CharSequence) "mHistoryLimit");
        syncModePref = findPreference((CharSequence) "mSyncMode");
        vibratePref = (CheckBoxPreference) findPreference((CharSequence) "mVibrate");

        notificationPref.setPersistent(true);
        notificationPref.setOnPreferenceClickListener(this);
        vibratePref.setOnPreferenceClickListener(this);
        ringtonePref.setOnPreferenceClickListener(this);
        syncModePref.setOnPreferenceClickListener(this);
        historyLimitPref.setOnPreferenceClickListener(this);
        PreferenceGroup notificationPrefsGroup = (PreferenceGroup) findPreference((CharSequence) "pref_key_notification_settings");
        // With ordering-as-added, vibrate and ringtone take their order from when they are
        // re-added, after any rows already in the group.
        notificationPrefsGroup.setOrderingAsAdded(true);
    }

    /**
     * settingInfo is assigned whatever fromJson returns; the log line only runs when a model was
     * produced.
     */
    private void loadSettings(){
        AccountDetails account = AccountDetails.loadAccount();
        settingInfo = SettingInfo.fromJson(account.getSettings());
        if (settingInfo != null) {
            FileLogger.debug(TAG, "Load settings from DB ");
        }
    }

    /**
     * Copies the model into the UI on every start. Sync mode is stored as an ordinal into
     * ChatSyncMode.values(), so a stored 1 selects the second constant. Vibrate and ringtone are
     * refreshed only when notifications are on, because setNotificationsEnabled(false) has just
     * reset them.
     */
    private void applySettings() {

        setNotificationsEnabled(settingInfo.getNotification());
        setHistoryLimitSummary(settingInfo.getHistoryLimit());
        setSyncModeSummary(MaaS360ChatPolicy.ChatSyncMode.values()[settingInfo.getSyncMode()]);
        if (settingInfo.getNotification()) {
            setVibrateChecked(settingInfo.getVibrate());
            setRingtoneSummary(settingInfo.getRingtone());

        }



    }

    /**
     * The rows are removed from or added back to the notification group rather than disabled,
     * which is why the preference objects are kept in fields.
     */
    private void setNotificationPrefsVisible(boolean visible) {
        if (visible) {
            ((PreferenceGroup) findPreference((CharSequence) "pref_key_notification_settings")).addPreference(vibratePref);
            ((PreferenceGroup) findPreference((CharSequence) "pref_key_notification_settings")).addPreference(ringtonePref);
            return;

        }
        ((PreferenceGroup) findPreference((CharSequence) "pref_key_notification_settings")).removePreference(vibratePref);
        ((PreferenceGroup) findPreference((CharSequence) "pref_key_notification_settings")).removePreference(ringtonePref);
    }

    /**
     * Does nothing when there is no account or its stored settings are empty. Otherwise the stored
     * JSON is the old state and value the new one, and the steps below react to the differences
     * between them.
     */
    private void saveSettings(String value) {

        FileLogger.debug(TAG, "Saving settings to DB ");
        AccountDetails accountDetails = AccountDetails.loadAccount();
        if (accountDetails != null && !TextUtils.isEmpty(accountDetails.getSettings())) {
            SettingInfo oldSettingInfo = SettingInfo.fromJson(accountDetails.getSettings());
            // This local shadows the static field; changes below are made to the copy parsed from
            // value, which is what gets stored.
            SettingInfo settingInfo = SettingInfo.fromJson(value);
            // Turning notifications on starts the upload action; turning them off starts the
            // unsubscribe action; no change starts neither.
            if (!oldSettingInfo.getNotification() && settingInfo.getNotification()) {
                BroadcastSender.startService("ACTION_UPLOAD_NOTIFICATION_SETTINGS_PAYLOAD", null, ChatGCMNotificationsService.class);
            } else if (oldSettingInfo.getNotification() && !settingInfo.getNotification()) {
                BroadcastSender.startService("ACTION_UNSUBSCRIBE_FOR_NOTIFICATIONS", null, ChatGCMNotificationsService.class);
            }
            if (oldSettingInfo.getHistoryLimit() != settingInfo.getHistoryLimit()) {
                // The server history limit is recomputed through clampServerHistoryPeriod only
                // when the local limit changed.
                settingInfo.setServerHistoryLimit(ChatPolicyHelper.clampServerHistoryPeriod(settingInfo.getHistoryLimit()));
            }
            // The flag is only ever set here, never cleared, so once the user changes the limit it
            // stays marked.
            if (!oldSettingInfo.getUserChangedHistoryLimit()&&oldSettingInfo.getHistoryLimit()!=settingInfo.getHistoryLimit()){
                settingInfo.setUserChangedHistoryLimit(true);
            }

            String settingPayload = settingInfo.toJson();
            ContentValues values = new ContentValues();
            // All settings are stored together as one JSON string in the account's "settings"
            // column.
            values.put("settings", settingPayload);
            AccountDetails.saveAccount(values);
            // Any change of limit schedules a cleanup; if the new server limit is larger, say 30
            // instead of 7, resetHistoryIfLync is called as well.
            if (oldSettingInfo.getHistoryLimit() != settingInfo.getHistoryLimit()) {
                ChatPolicyHelper.scheduleDataCleanup(true);
                if (settingInfo.getServerHistoryLimit()>oldSettingInfo.getServerHistoryLimit()) {
                    ChatPolicyHelper.resetHistoryIfLync();
                }
            }
        }
    }

    /**
     * Switching notifications off also turns vibrate off and resets the ringtone to the default
     * before hiding those rows, so the model never keeps the old values.
     */
    private void setNotificationsEnabled(boolean enabled) {

        if (enabled) {
            notificationPref.setChecked(true);
            setNotificationPrefsVisible(true);
            return;

        }
        notificationPref.setChecked(false);
        resetRingtoneToDefault();
        setNotificationPrefsVisible(false);

    }

    private void resetRingtoneToDefault() {
        setVibrateChecked(false);
        settingInfo.setVibrate(false);
        // 2 is RingtoneManager.TYPE_NOTIFICATION, the default notification sound.
        Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getActivity(), 2);
        if (ringtoneUri != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(ringtoneUri.toString()));
            settingInfo.setRingtone(ringtoneUri.toString());
            setRingtoneSummary(ringtone.getTitle(getActivity()));
            return;

        }
        // With no default sound the localized silent label is stored instead of a URI;
        // onPreferenceClick compares with the same string to tell silent apart.
        settingInfo.setRingtone(getResources().getString(StringIds3.pref_notification_ringtone_silent));
        setRingtoneSummary(getResources().getString(StringIds3.pref_notification_ringtone_silent));

    }

    private void setVibrateChecked(boolean checked) {
        if (checked) {
            vibratePref.setChecked(true);
            return;

        }
        vibratePref.setChecked(false);

    }

    /**
     * Leaves the summary unchanged when the fragment is detached, the value is empty, or no
     * Ringtone is found for the URI.
     */
    private void setRingtoneSummary(String rintoneValue) {
        if (getActivity() != null) {
            if (!TextUtils.isEmpty(rintoneValue)) {
                Uri ringtoneUri = Uri.parse(rintoneValue);
                if (ringtoneUri != null) {
                    Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), ringtoneUri);
                    if (ringtone != null) {
                        ringtonePref.setSummary(ringtone.getTitle(getActivity()));
                        return;
                    }
                }
            }
        }

    }

    /**
     * Maps a limit value to a position in pref_history_limit_entries: 1, 3, 7, 15, 30, 45, 60 and
     * 90 map to positions 0 to 7. Any other value, such as 20, falls back to the last label, so
     * the array needs at least eight entries.
     */
    private void setHistoryLimitSummary(int value) {

        String[] labels = getResources().getStringArray(PreferenceArrayIds.pref_history_limit_entries);
        String summary;
        switch (value) {
            case 1:
                summary = labels[0];
                break;
            case 3:
                summary = labels[1];
                break;
            case 7:
                summary = labels[2];
                break;
            case 15:
                summary = labels[3];
                break;
            case 30:
                summary = labels[4];
                break;
            case 45:
                summary = labels[5];
                break;
            case 60:
                summary = labels[6];
                break;
            case 90:
                summary = labels[7];
                break;
            default:
                summary = labels[7];
                break;
        }
        historyLimitPref.setSummary(summary);
    }

    /**
     * LONG_LIVE uses the first label; every other mode uses the second.
     */
    private void setSyncModeSummary(MaaS360ChatPolicy.ChatSyncMode mode) {

        String[] labels = getResources().getStringArray(PreferenceArrayIds.pref_sync_mode_entries);
        String summary;
        switch (mode) {
            case LONG_LIVE:
                summary = labels[0];
                break;
            case WAKE_UP:
                summary = labels[1];
                break;
            default:
                summary = labels[1];
                break;
        }
        syncModePref.setSummary(summary);
    }

    @Override
    public void onStop() {
        super.onStop();

    }


    @Override
    public void onStart() {
        super.onStart();
        applySettings();
    }

    /**
     * Settings are saved only here, when the fragment is destroyed, not on stop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        String value = settingInfo.toJson();
        saveSettings(value);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The checkbox has already toggled when the click listener runs, so isChecked() gives the
        // new state for both UI and model.
        if (preference.getKey().equals("mNotification")) {
            setNotificationsEnabled(notificationPref.isChecked());
            settingInfo.setNotification(notificationPref.isChecked());
            return true;
        }
        if (preference.getKey().equals("mVibrate")) {
            setVibrateChecked(vibratePref.isChecked());
            settingInfo.setVibrate(vibratePref.isChecked());
            return true;
        }
        if (preference.getKey().equals("mRingtone")) {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            // Silent is stored as a label rather than a URI, so the picker gets a null existing
            // URI for it.
            if (settingInfo.getRingtone().equals(getResources().getString(StringIds3.pref_notification_ringtone_silent))) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
            } else {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(settingInfo.getRingtone()));
            }
            // Request code 0 is the value onActivityResult checks for.
            startActivityForResult(intent, 0);
            return true;
        }
        if (preference.getKey().equals("mHistoryLimit")) {
            // Only limits up to the policy maximum are offered, with labels taken by position, as
            // described at toDisplayLabels.
            String[] items = getAllowedHistoryLimits();
            String[] labels = toDisplayLabels(items);
            SettingChoiceDialog.showChoiceDialog(this, "mHistoryLimit", getResources().getString(StringIds3.pref_history_settings_title), labels, items, String.valueOf(settingInfo.getHistoryLimit()));
            return true;
        }
        if (preference.getKey().equals("mSyncMode")) {
            SettingChoiceDialog.showChoiceDialog(this, "mSyncMode", getResources().getString(StringIds3.pref_sync_mode_title), getResources().getStringArray(PreferenceArrayIds.pref_sync_mode_entries), getResources().getStringArray(PreferenceArrayIds.pref_sync_mode_values), String.valueOf(settingInfo.getSyncMode()));
            return true;
        }
        // Unknown keys are also reported as handled.
        return true;
    }

    /**
     * Uses only the length of displayValues: for three allowed values it returns the first three
     * entries of pref_history_limit_entries. Labels match values only when the allowed values are
     * the leading entries of pref_history_limit_values.
     */
    public String[] toDisplayLabels(String[] displayValues) {
        List<String> toReturn = new ArrayList<>();
        String[] displayLabels = getResources().getStringArray(PreferenceArrayIds.pref_history_limit_entries);
        for (int i = 0; i < displayValues.length; i++) {
            toReturn.add(displayLabels[i]);
        }
        return toReturn.toArray(new String[0]);
    }

    /**
     * Keeps each value not above the policy history limit, in array order. For example, values 1,
     * 3, 7, 15 with a policy limit of 7 give 1, 3, 7. Every entry must parse as an integer.
     */
    public String[] getAllowedHistoryLimits(){
        List<String> toReturn = new ArrayList<>();
        String[] historyLimitArray = getResources().getStringArray(PreferenceArrayIds.pref_history_limit_values);
        for (int i = 0; i < historyLimitArray.length; i++) {
            if (Integer.valueOf(historyLimitArray[i])<=settingInfo.getPolicyHistoryLimit()) {
                toReturn.add(historyLimitArray[i]);
            }
        }
        return toReturn.toArray(new String[0]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or a result with no data intent, go to the default handling and
        // leave the model unchanged.
        if (requestCode != 0 || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Uri ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        // A null picked URI means silent was chosen, stored as the silent label in the same way as
        // resetRingtoneToDefault.
        if (ringtoneUri != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), ringtoneUri);
            ringtonePref.setSummary(ringtone.getTitle(getActivity()));
            settingInfo.setRingtone(ringtoneUri.toString());
        } else {
            ringtonePref.setSummary(getResources().getString(StringIds3.pref_notification_ringtone_silent));
            settingInfo.setRingtone(getResources().getString(StringIds3.pref_notification_ringtone_silent));
        }
    }

    /**
     * Keys match those passed to SettingChoiceDialog.showChoiceDialog. The sync mode value is a
     * ChatSyncMode ordinal and the history limit a number, so both must parse as integers.
     */
    protected void onListItemChosen(String prefKey, String value) {
        if (prefKey.equals("mSyncMode")) {
            setSyncModeSummary(MaaS360ChatPolicy.ChatSyncMode.values()[Integer.valueOf(value)]);
            settingInfo.setSyncMode(Integer.valueOf(value));
            return;
        }
        if (prefKey.equals("mHistoryLimit")) {
            setHistoryLimitSummary(Integer.valueOf(value));
            settingInfo.setHistoryLimit(Integer.valueOf(value));
        }
    }
}
