/*
 * Holds an encoded encryption key and initialisation vector as two strings and moves them through
 * a byte array with object streams, key first and IV second. The writer always emits both, but the
 * reader takes them only when the version is at least 525, so with 524 or lower both getters
 * return null on a default-constructed instance.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import unnamed.FileLogger;

public class MaaS360IPCEncryptionInfo implements IMaaS360Parcelable {
    private static final String LOG_TAG = MaaS360IPCEncryptionInfo.class.getSimpleName();
    private String mEncodedEncKey;
    private String mEncodedIv;

    public MaaS360IPCEncryptionInfo() {

    }

    public MaaS360IPCEncryptionInfo(String encodedEncKey, String encodedIv) {
        mEncodedEncKey = encodedEncKey;
        mEncodedIv = encodedIv;
    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(mEncodedEncKey);
            oos.writeObject(mEncodedIv);
            // Flush before taking the bytes so nothing stays buffered; any exception is logged and
            // turned into a null result rather than thrown.
            oos.flush();
            return baos.toByteArray();
        } catch (Exception e) {
            FileLogger.error(LOG_TAG, e);
            return null;
        }
    }

    @Override
    public void readFromString(byte[] output, int version) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bais = new ByteArrayInputStream(output);
        ObjectInputStream ois = new ObjectInputStream(bais);
        // The key and IV must be read in the order they were written, or each field gets the
        // other's value.
        if (version >= 525) {
            mEncodedEncKey = (String) ois.readObject();
            mEncodedIv = (String) ois.readObject();
        }
    }

    public String getEncodedEncKey() {
        return mEncodedEncKey;
    }

    public String getEncodedIv() {
        return mEncodedIv;
    }
}
