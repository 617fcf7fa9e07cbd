/*
 * Wraps a gateway GUID and a flag saying whether cached credentials should be cleared, and moves
 * them through a byte array with object streams in a fixed order: the GUID, then the flag.
 * readFromString reads the GUID only for version 515 or later and the flag only for 521 or later,
 * leaving the current values otherwise.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import unnamed.FileLogger;

public class MaaS360GatewayGuid implements IMaaS360Parcelable {
    private static final String loggerName = MaaS360GatewayGuid.class.getSimpleName();
    private String mGatewayGuid;

    /** Whether cached credentials should be cleared */
    private boolean mClearCachedCredentials;

    public MaaS360GatewayGuid() {
    }

    public MaaS360GatewayGuid(String gatewayGuid) {
        mGatewayGuid = gatewayGuid;
    }

    public MaaS360GatewayGuid(String gatewayGuid, boolean clearCachedCredentials) {
        mGatewayGuid = gatewayGuid;
        mClearCachedCredentials = clearCachedCredentials;
    }

    public String getGatewayGuid() {
        return mGatewayGuid;
    }

    public boolean shouldClearCachedCredentials() {
        return mClearCachedCredentials;
    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(mGatewayGuid);
            oos.writeBoolean(mClearCachedCredentials);
            // Flushing moves the buffered boolean into baos before toByteArray; any exception is
            // logged and yields null.
            oos.flush();
            return baos.toByteArray();
        } catch (Exception e) {
            FileLogger.error(loggerName,e);
            return null;
        }
    }

    @Override
    public void readFromString(byte[] output, int version) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bais = new ByteArrayInputStream(output);
        ObjectInputStream ois = new ObjectInputStream(bais);
        if (version >= 515) {
            mGatewayGuid = (String) ois.readObject();
        }
        // With versions 515 to 520 the flag is not read and keeps its false default, even if the
        // bytes contain it.
        if (version >= 521) {
            mClearCachedCredentials = ois.readBoolean();
        }
    }
}
