/*
 * Stand-in for the agent library's native AES block cipher (not served by any registry): one
 * 16-byte AES/ECB block per call, done with the platform's javax.crypto.
 */
package com.zalrenex.openssl;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MaaSEcbEncryption {

    static final int BLOCK = 16;

    /** Encrypts the block at buffer[offset, offset + length) into out. */
    public static void encryptRange(byte[] buffer, int offset, int length, byte[] key, byte[] out)
            throws IOException {
        crypt(Cipher.ENCRYPT_MODE, key, buffer, offset, length, out);
    }

    public static void encryptAll(byte[] in, byte[] key, byte[] out) throws IOException {
        crypt(Cipher.ENCRYPT_MODE, key, in, 0, BLOCK, out);
    }

    public static void decryptAll(byte[] in, byte[] key, byte[] out) throws IOException {
        crypt(Cipher.DECRYPT_MODE, key, in, 0, BLOCK, out);
    }

    static void crypt(int mode, byte[] key, byte[] in, int offset, int length, byte[] out)
            throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            cipher.doFinal(in, offset, length, out, 0);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
