/*
 * Carries a single flag saying whether device-management control has been removed, packed to a
 * byte array for the IMaaS360Parcelable contract. writeToString writes the flag through an
 * ObjectOutputStream and returns null after logging if that fails; readFromString reads it back.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import unnamed.FileLogger;

public class MaaS360RemoveMDMControlStatus implements IMaaS360Parcelable {

    private static final String loggerName = MaaS360RemoveMDMControlStatus.class.getSimpleName();

    private boolean mIsMDMControlRemoved;

    /**
     * Default Constructor of MaaS360RemoveMDMControlStatus
     */
    public MaaS360RemoveMDMControlStatus() {
    }

    public MaaS360RemoveMDMControlStatus(boolean mIsMDMControlRemoved) {
        super();
        this.mIsMDMControlRemoved = mIsMDMControlRemoved;
    }

    /**
     * @return whether MDM control has been removed
     */
    public boolean isMDMControlRemoved() {
        return mIsMDMControlRemoved;
    }

    @Override
    public byte[] writeToString() {
        byte[] statusBytes = null;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream objOut = new ObjectOutputStream(byteOut);

            // The only value in the stream; readFromString must read exactly this boolean.
            objOut.writeBoolean(mIsMDMControlRemoved);
            objOut.flush();

            statusBytes = byteOut.toByteArray();
        } catch (Exception e) {
            FileLogger.error(loggerName, e);
        }

        return statusBytes;
    }

    @Override
    public void readFromString(byte[] data, int serializationVersion) throws IOException {
        ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
        // Only a primitive is read here, so no object class is resolved from the stream.
        ObjectInputStream objIn = new ObjectInputStream(byteIn);

        // Data below version 500 is not read and the flag keeps its current value, false on a new
        // instance.
        if (serializationVersion >= 500) {
            mIsMDMControlRemoved = objIn.readBoolean();
        }
    }
}
