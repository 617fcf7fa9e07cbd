/*
 * Encrypts a string with AES in CBC mode and returns the ciphertext as Base64, or returns the
 * input unchanged while encryption is off. The AES-128 key is derived lazily from a SHA-256 digest
 * of a seed built from the device name, and then cached in a static field that every later call
 * shares.
 */
package unnamed;

import android.os.Build;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AesEncryptor encrypts data with AES_CBC_PKCS5_PADDING.
 * When encryption is disabled the message is returned unchanged.
 */
public class AesEncryptor {

    private static final String TAG = AesEncryptor.class.getSimpleName();

    /**
     * The key depends only on this seed, so changing it changes every ciphertext produced
     * afterwards.
     */
    private static String seed = "SEED" + Build.DEVICE;

    private static SecretKeySpec secretKey;

    private static boolean encryptionEnabled = false;

    /**
     * 16 bytes, the AES block length that IvParameterSpec must match for CBC.
     */
    static final byte[] iv = {0x01, 0x00, 0x01, 0x00, 0x01, 0x00, 0x01, 0x00, 0x01, 0x00, 0x01,
            0x00, 0x01, 0x00, 0x01, 0x00};

    static final String CIPHER_TRANSFORMATION =  new String(new char[]{'A','E','S','/','C','B','C',
            '/','P','K','C','S','5','P','A','D','D','I','N','G',});

    /**
     * Returns null if any step fails, after logging the exception.
     */
    public static String encrypt(final String message) {

        if (!encryptionEnabled) {
            return message;
        }

        IvParameterSpec ivspec = new IvParameterSpec(iv);

        String encryptedString = null;

        try {
            // The key is built once and kept. A null digest from digest2 makes Arrays.copyOf
            // throw, and the catch below turns that into a null result.
            if (secretKey == null) {
                byte[] byteArray = digest2(seed, "SHA-256");
                byteArray = Arrays.copyOf(byteArray, 16); //128 bit key
                secretKey = new SecretKeySpec(byteArray, "AES");
            }

            byte[] messageBytes = message.getBytes();
            // Zero-extends the bytes to a multiple of 16 before the cipher adds its own PKCS5
            // block. For example, a 20-byte message gets 12 zero bytes, giving 32 bytes, and PKCS5
            // then adds a full block, so the ciphertext is 48 bytes.
            if ((messageBytes.length % 16) != 0) {
                byte[] messageBytesOld = messageBytes;
                int padding = 16 - (messageBytes.length % 16);
                messageBytes = new byte[padding + messageBytesOld.length];
                System.arraycopy(messageBytesOld, 0, messageBytes, 0, messageBytesOld.length);
            }

            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivspec);

            byte[] encrypted = cipher.doFinal(messageBytes);
            encryptedString = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            FileLogger.error(TAG, e, "exception while encrypting data");
        }

        return encryptedString;
    }

    /**
     * Hashes the UTF-8 bytes of the message with the named algorithm. Returns null, after logging,
     * for an unknown algorithm or any other failure.
     */
    public static byte[] digest2(String message, String algorithm) {
        byte[] digest = null;

        byte[] bytes;
        try {
            bytes = message.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance(algorithm);
            digest = md.digest(bytes);

        } catch (Exception ex) {
            FileLogger.error(TAG, ex);
        }
        return digest;
    }
}
