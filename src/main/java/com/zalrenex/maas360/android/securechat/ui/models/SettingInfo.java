/*
 * Holds one set of chat notification and history-limit settings and carries it between components
 * in two forms. As an Android Parcel, writeToParcel and the Parcel constructor must visit the same
 * eight fields in the same order. As JSON, Gson reads and writes the fields directly by their
 * declared names. Booleans travel in the parcel as ints, and toJson never returns null while
 * fromJson returns null for null input.
 */
package com.zalrenex.maas360.android.securechat.ui.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class SettingInfo implements Parcelable {
    private boolean notification;
    private boolean vibrate;
    private String ringtone;
    private int syncMode;
    private int historyLimit;
    private int policyHistoryLimit;
    private boolean userChangedHistoryLimit;
    private int serverHistoryLimit;

    public SettingInfo() {

    }

    public boolean getNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    /**
     * The labels carry an m prefix that neither the fields nor the Gson JSON keys have, so this
     * text does not match the toJson output.
     */
    @Override
    public String toString() {
        return "SettingInfo{" +
                "mNotification='" + notification + '\'' +
                ", mVibrate=" + vibrate +
                ", mRingtone='" + ringtone + '\'' +
                ", mSyncMode=" + syncMode +
                ", mHistoryLimit=" + historyLimit +
                ", mPolicyHistoryLimit=" + policyHistoryLimit +
                ", mUserChangedHistoryLimit=" + userChangedHistoryLimit +
                ", mServerHistoryLimit=" + serverHistoryLimit +
                '}';
    }

    public boolean getVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public int getSyncMode() {
        return syncMode;
    }

    public void setSyncMode(int syncMode) {
        this.syncMode = syncMode;
    }

    public int getHistoryLimit() {
        return historyLimit;
    }

    public void setHistoryLimit(int historyLimit) {
        this.historyLimit = historyLimit;
    }

    public int getPolicyHistoryLimit() {
        return policyHistoryLimit;
    }

    public void setPolicyHistoryLimit(int policyHistoryLimit) {
        this.policyHistoryLimit = policyHistoryLimit;
    }

    public boolean getUserChangedHistoryLimit() {
        return userChangedHistoryLimit;
    }

    public void setUserChangedHistoryLimit(boolean userChangedHistoryLimit) {
        this.userChangedHistoryLimit = userChangedHistoryLimit;
    }

    public int getServerHistoryLimit() {
        return serverHistoryLimit;
    }

    public void setServerHistoryLimit(int serverHistoryLimit) {
        this.serverHistoryLimit = serverHistoryLimit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // Each boolean is written as 1 or 0, and the Parcel constructor turns only 1 back into
        // true, so any other int read there becomes false.
        dest.writeInt(notification == true ? 1 : 0);
        dest.writeInt(vibrate == true ? 1 : 0);
        // The write order from here down must match the read order in SettingInfo(Parcel) field
        // for field, so a new field has to go in at the same position in both.
        dest.writeString(ringtone);
        dest.writeInt(syncMode);
        dest.writeInt(historyLimit);
        dest.writeInt(policyHistoryLimit);
        dest.writeInt(userChangedHistoryLimit == true ? 1 : 0);
        dest.writeInt(serverHistoryLimit);


    }

    /**
     * Used by CREATOR to rebuild an instance, reading values in exactly the order writeToParcel
     * wrote them; a mismatch would shift every later field.
     */
    SettingInfo(Parcel in) {
        notification = in.readInt() == 1;
        vibrate = in.readInt() == 1;
        ringtone = in.readString();
        syncMode = in.readInt();
        historyLimit = in.readInt();
        policyHistoryLimit = in.readInt();
        userChangedHistoryLimit = in.readInt() == 1;
        serverHistoryLimit = in.readInt();
    }

    /**
     * Gson names the JSON keys after the fields (notification, vibrate, and so on), and a null
     * result is turned into an empty string so callers never get null.
     */
    public String toJson() {
        final String json = new Gson().toJson(this);
        return (json == null) ? "" : json;
    }

    /**
     * Null input gives null rather than a default instance, so callers must check the result
     * before use.
     */
    public static SettingInfo fromJson(final String jsonSettingInfo) {
        return (jsonSettingInfo != null)
                ? new Gson().fromJson(jsonSettingInfo, SettingInfo.class)
                : null;
    }


    /**
     * Android calls createFromParcel to rebuild a SettingInfo after it crosses a Parcel; newArray
     * only allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<SettingInfo> CREATOR
            = new Parcelable.Creator<SettingInfo>() {
        public SettingInfo createFromParcel(Parcel in) {
            return new SettingInfo(in);
        }

        public SettingInfo[] newArray(int size) {
            return new SettingInfo[size];
        }
    };
}
