/*
 * Stand-in for the agent library's native AES block cipher (not served by any registry): one
 * 16-byte AES/CBC block per call with the given IV (the caller chains the IVs), done with the
 * platform's javax.crypto.
 */
package com.zalrenex.openssl;

import java.io.IOException;

import javax.crypto.Cipher;

public class MaaSCbcEncryption {

    /** Encrypts the block at buffer[offset, offset + length) chained to iv into out. */
    public static void encryptRange(byte[] buffer, int offset, int length, byte[] key, byte[] iv,
            byte[] out) throws IOException {
        byte[] block = new byte[MaaSEcbEncryption.BLOCK];
        for (int i = 0; i < block.length; i++) {
            block[i] = (byte) (buffer[offset + i] ^ iv[i]);
        }
        MaaSEcbEncryption.crypt(Cipher.ENCRYPT_MODE, key, block, 0, block.length, out);
    }

    public static void encryptAll(byte[] in, byte[] key, byte[] iv, byte[] out) throws IOException {
        encryptRange(in, 0, MaaSEcbEncryption.BLOCK, key, iv, out);
    }

    public static void decryptAll(byte[] in, byte[] key, byte[] iv, byte[] out) throws IOException {
        MaaSEcbEncryption.crypt(Cipher.DECRYPT_MODE, key, in, 0, MaaSEcbEncryption.BLOCK, out);
        for (int i = 0; i < MaaSEcbEncryption.BLOCK; i++) {
            out[i] ^= iv[i];
        }
    }
}
