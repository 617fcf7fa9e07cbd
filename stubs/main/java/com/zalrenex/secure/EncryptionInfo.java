/*
 * Stand-in for the device-management agent's secure library class (not served by any registry):
 * written from its callers in this app. The provider blob layout is this stand-in's own
 * (DataOutputStream order): UTF key (Base64), int version, UTF CipherMode name, UTF IV (Base64).
 */
package com.zalrenex.secure;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import unnamed.CipherMode;

/**
 * Key, IV and cipher of an encrypted file. The version is the number of padding bytes in the
 * last block: EncryptingOutputStream sets it on close and DecryptingInputStream strips that many.
 */
public class EncryptionInfo {

    /** Chunk length of AES_256_CBC_PCKS7_128KB, after which the IV starts again. */
    public static int chunkSize = 128 * 1024;

    private final String keyName;
    private int version;
    private final CipherMode algorithm;
    private final String iv;

    public EncryptionInfo(byte[] blob) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(blob));
        keyName = in.readUTF();
        version = in.readInt();
        try {
            algorithm = CipherMode.valueOf(in.readUTF());
        } catch (IllegalArgumentException e) {
            throw new IOException("Unknown cipher mode", e);
        }
        iv = in.readUTF();
    }

    public EncryptionInfo(String keyName, int version, CipherMode algorithm, String iv) {
        this.keyName = keyName;
        this.version = version;
        this.algorithm = algorithm;
        this.iv = iv;
    }

    public String getKeyName() {
        return keyName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public CipherMode getAlgorithm() {
        return algorithm;
    }

    public String getIv() {
        return iv;
    }
}
