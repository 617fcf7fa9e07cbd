/*
 * Carries a single long for the IMaaS360Parcelable contract, returned by getLastActiveTime.
 * writeToString writes it through an ObjectOutputStream and returns null after logging on failure,
 * and readFromString reads the same long back.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import unnamed.FileLogger;

/**
 * MaaS360SSOTime model object
 *
 */
public class MaaS360SSOTime implements IMaaS360Parcelable {

    private static final String loggerName = MaaS360SSOTime.class.getSimpleName();

    private long mTime;

    public MaaS360SSOTime() {
    }

    public MaaS360SSOTime(long time) {
        super();
        this.mTime = time;
    }

    public long getLastActiveTime() {
        return mTime;
    }

    @Override
    public byte[] writeToString() {
        byte[] ssoTimeBytes = null;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream objOut = new ObjectOutputStream(byteOut);
            // The long is the only value in the stream, so the reader takes one readLong.
            objOut.writeLong(mTime);
            objOut.flush();
            ssoTimeBytes = byteOut.toByteArray();
        } catch (Exception e) {
            FileLogger.error(loggerName, e);
        }

        return ssoTimeBytes;
    }

    @Override
    public void readFromString(byte[] data, int serializationVersion) throws IOException {
        ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
        ObjectInputStream objIn = new ObjectInputStream(byteIn);

        // Below version 500 nothing is read and the time keeps its current value, zero on a new
        // instance.
        if (serializationVersion >= 500) {
            mTime = objIn.readLong();
        }
    }
}
