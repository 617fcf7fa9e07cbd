/*
 * Wraps an opaque configuration payload of raw bytes, and its byte form is exactly that payload,
 * with no header or version. readFromString therefore ignores the version and copies the input.
 * equals and hashCode both work on the array contents, so two configs with identical bytes are
 * equal.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.util.Arrays;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MaaS360AppConfig implements IMaaS360Parcelable {
    private byte[] mConfigPayload;

    public MaaS360AppConfig() {

    }

    /**
     * Copies the array so later changes to the caller's array don't reach this object; a null
     * argument throws NullPointerException.
     */
    public MaaS360AppConfig(final byte[] configPayload) {
        mConfigPayload = new byte[configPayload.length];
        System.arraycopy(configPayload, 0, mConfigPayload, 0, configPayload.length);
    }

    /**
     * Returns the internal array itself, which is null after the default constructor.
     */
    public byte[] getConfig() {
        return mConfigPayload;
    }

    @Override
    public byte[] writeToString() {
        return mConfigPayload;
    }

    @Override
    public void readFromString(byte[] contentBytes, int appVersion) {
        // A null contentBytes throws NullPointerException; an empty array gives an empty payload.
        mConfigPayload = new byte[contentBytes.length];
        System.arraycopy(contentBytes, 0, mConfigPayload, 0, contentBytes.length);
    }

    @Override
    public boolean equals(final Object anObject) {
        if (anObject == null || !(anObject instanceof MaaS360AppConfig)) {
            return false;
        }

        MaaS360AppConfig newConfig = (MaaS360AppConfig) anObject;
        return Arrays.equals(mConfigPayload, newConfig.mConfigPayload);
    }

    @Override
    public int hashCode() {
        // append(byte[]) hashes element by element, which keeps the hash consistent with
        // Arrays.equals in equals.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 31);
        hashCodeBuilder.append(mConfigPayload);

        return hashCodeBuilder.toHashCode();
    }
}
