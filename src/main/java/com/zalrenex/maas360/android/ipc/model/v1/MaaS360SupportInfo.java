/*
 * Holds support details (version code, app status, a blocked-status timestamp and an upgrade
 * message) and moves them through a byte array with Java object streams. writeToString writes
 * three Strings and a long in a fixed order, and readFromString reads them back in that order, but
 * only when the caller's version is at least 525. The reading stream refuses any class other than
 * String. Equality and hashing consider only the app status and the version code.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import unnamed.FileLogger;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MaaS360SupportInfo implements IMaaS360Parcelable {

    private static final String loggerName = MaaS360SupportInfo.class
            .getSimpleName();

    private String versionCode;
    private String appStatus;
    private long blockedStatusReceivedTime;
    /**
     * Defaults to an empty string, which a no-arg instance keeps if readFromString is given a
     * version below 525.
     */
    private String upgradeMsg = "";

    public MaaS360SupportInfo() {

    }

    public MaaS360SupportInfo(String versionCode, String appStatus,
            long blockedStatusReceivedTime, String upgradeMsg) {
        super();
        this.versionCode = versionCode;
        this.appStatus = appStatus;
        this.blockedStatusReceivedTime = blockedStatusReceivedTime;
        this.upgradeMsg = upgradeMsg;
    }

    @Override
    public byte[] writeToString() {

        // On any failure the error is logged and null is returned instead of a partial array.
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(
                    byteArrayOutputStream);

            out.writeObject(versionCode);
            out.writeObject(appStatus);
            out.writeLong(blockedStatusReceivedTime);
            out.writeObject(upgradeMsg);

            out.flush();
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            FileLogger.error(loggerName, e);
        }

        return null;
    }

    @Override
    public void readFromString(byte[] data, int version) throws IOException,
            ClassNotFoundException {

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                data);
        // Uses the restricted stream built below, so a payload holding any object other than a
        // String fails with InvalidClassException.
        ObjectInputStream in = createInputStream(byteArrayInputStream);
        if (version >= 525) {
            versionCode = (String) in.readObject();
            appStatus = (String) in.readObject();
            blockedStatusReceivedTime = in.readLong();
            upgradeMsg = (String) in.readObject();
        }
    }

    private static ObjectInputStream createInputStream(ByteArrayInputStream stream)
            throws IOException {
        return new ObjectInputStream(stream) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                String name = desc.getName();
                // resolveClass runs for each class descriptor in the stream, and any name other
                // than java.lang.String is rejected before an instance is created.
                if (!String.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class");
                }
                return super.resolveClass(desc);
            }
        };
    }

    @Override
    public boolean equals(Object other) {
        // The received time and the upgrade message do not take part, so two instances that differ
        // only in those are equal.
        boolean result = false;
        if (other != null && other instanceof MaaS360SupportInfo) {
            MaaS360SupportInfo that = (MaaS360SupportInfo) other;
            result = (this.appStatus == null ? that.appStatus == null
                    : this.appStatus.equals(that.appStatus))
                    && (this.versionCode == null ? that.versionCode == null
                    : this.versionCode.equals(that.versionCode));
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Mirrors equals by using the same two fields. With both null, each append multiplies the
        // total by 31: 17 × 31 = 527, then 527 × 31 = 16337.
        HashCodeBuilder hashBuilder = new HashCodeBuilder(17, 31);
        hashBuilder.append(this.appStatus).append(this.versionCode);
        return hashBuilder.build();
    }

    public String getVersionCode() {
        return this.versionCode;
    }

    public String getAppStatus() {
        return this.appStatus;
    }

    public long getBlockedStatusReceivedTime() {
        return this.blockedStatusReceivedTime;
    }

    public String getUpgradeMsg() {
        return this.upgradeMsg;
    }
}
