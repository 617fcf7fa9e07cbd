/*
 * Carries a selective-wipe state (whether it is enforced, whether the container is blocked, and a
 * LockReason) and converts it to and from a byte array built with Java object streams.
 * writeToString emits two booleans and, only when enforcement is on, the reason's ordinal as an
 * int. readFromString reads the same sequence back, so the two methods must change together.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import unnamed.FileLogger;
import unnamed.LockReason;

public class MaaS360SelectiveWipeStatus implements IMaaS360Parcelable {
    private static final String loggerName = MaaS360SelectiveWipeStatus.class
    .getSimpleName();
    
    private boolean         mIsSelectiveWipeEnforced;
    private boolean         mIsBlockContainerOnSelectiveWipe;
    private LockReason      mReason;
    
    public MaaS360SelectiveWipeStatus() {
    }

    public MaaS360SelectiveWipeStatus ( boolean isEnforced, boolean isBlocked, LockReason reason) {
        mIsSelectiveWipeEnforced = isEnforced;
        mIsBlockContainerOnSelectiveWipe = isBlocked;
        mReason = reason;
    }
    
    public boolean isSelectiveWipeEnforced() {
        return mIsSelectiveWipeEnforced;
    }
    
    public boolean isBlockContainerOnWipe() {
        return mIsBlockContainerOnSelectiveWipe;
    }
    
    public LockReason getSelectiveWipeReason() {
        return mReason;
    }
    
    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(
                    outputStream);
            out.writeBoolean(mIsSelectiveWipeEnforced);
            out.writeBoolean(mIsBlockContainerOnSelectiveWipe);
            // The reason is written only for an enforced wipe, so a non-enforced status is just
            // two booleans. The reader uses the first boolean to know whether an int follows.
            if ( mIsSelectiveWipeEnforced ) {
                // Storing the ordinal ties the bytes to the order of LockReason's constants:
                // reordering them changes which reason a stored number maps back to.
                out.writeInt(mReason.ordinal());
            }
            out.flush();
            return outputStream.toByteArray();
        } catch (Exception e) {
            FileLogger.error(loggerName, e);
        }

        return null;
    }

    @Override
    public void readFromString(byte[] data, int version) throws IOException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                data);
        ObjectInputStream in = new ObjectInputStream(byteArrayInputStream);
        // Below version 500 nothing is read, and the fields keep their current values.
        if (version >= 500) {
            mIsSelectiveWipeEnforced = in.readBoolean();
            mIsBlockContainerOnSelectiveWipe = in.readBoolean();
            if (mIsSelectiveWipeEnforced) {
                mReason = LockReason.values()[in.readInt()];
            } else {
                mReason = null;
            }
        }
    }
}
