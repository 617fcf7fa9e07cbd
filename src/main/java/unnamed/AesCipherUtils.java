/*
 * Encrypts strings to uppercase hex text and decrypts them back, using AES in ECB mode with PKCS5
 * padding. The key is either the one returned by UtilsHelper.getDefaultKey() or the raw bytes of a
 * caller's key string. The public methods return "" for null or empty input. Otherwise key text
 * goes through stringToHex and hexToBytes, the cipher step runs in encryptAes or decryptAes, and
 * ciphertext moves between bytes and text through bytesToHex and hexToBytes. Each call builds a
 * fresh Cipher, so the only state that calls share is the default key bytes read once when the
 * class loads.
 */
package unnamed;

import android.text.TextUtils;

import app.utils.UtilsHelper;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class performs AES ENCRYPTION AND DECRYPTION 
 * 
 */
public class AesCipherUtils {

    private static final String TAG = AesCipherUtils.class.getSimpleName();
    private static String algorithm = "AES";
    /**
     * Read once when the class initializes; its length must be an AES key size (16, 24 or 32
     * bytes), or every default-key call throws InvalidKeyException.
     */
    private static final byte[] defaultKey = UtilsHelper.getDefaultKey();

    private static final byte[] fixedKey = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    private static Key cachedKey = null;
    private static String cachedKeyString = null;

    /**
     * Encrypts the String using the default key
     * 
     * @return Hex String format of Encrypted String
     */
    public static String encryptDefault(String str) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String retVal = "";
        if (isNotEmpty(str)) {
            // getBytes() uses the platform default charset, the same one decryptDefault uses in
            // new String(...), so a round trip on one device gives back the same text.
            retVal = bytesToHex(encryptAes(defaultKey, str.getBytes()));
        }
        return retVal;
    }

    /**
     * Encrypts the String using the provided key
     * 
     * @return Hex String format of Encrypted String
     */
    public static String encryptWithKey(String str, String key) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String retVal = "";
        if (isNotEmpty(str)) {
            // Converting the key to hex and back just yields key.getBytes(), so the key string's
            // byte length must be 16, 24 or 32; for example, a 16-character ASCII key gives a
            // 128-bit key. A null key throws NullPointerException in stringToHex.
            retVal = bytesToHex(encryptAes(hexToBytes(stringToHex(key)), str.getBytes()));
        }
        return retVal;
    }
    
    

    public static byte[] decryptBytes(byte[] enc, String key) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Null or empty input returns a one-byte array rather than null or an empty array, so
        // callers cannot tell it apart by length zero.
        byte[] retVal = new byte[1];
        if ((enc != null) && (enc.length > 0)) {
            // Unlike decryptWithKey, enc here is raw ciphertext bytes, not hex text.
            retVal = decryptAes(hexToBytes(stringToHex(key)), enc);
        }
        return retVal;
    }

    /**
     * Decrypts the String where the key for decryption is provided
     * 
     * @param str
     *            : Hex String format of Encrypted String
     */
    public static String decryptWithKey(String str, String key) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String retVal = "";
        if (isNotEmpty(str)) {
            // str must be the even-length hex produced by bytesToHex; a non-hex pair throws
            // NumberFormatException from hexToBytes.
            byte[] encString = hexToBytes(str);
            // A wrong key usually shows up as BadPaddingException, because the padding check on
            // the last block fails.
            retVal = new String(decryptAes(hexToBytes(stringToHex(key)), encString));
        }
        return retVal;
    }

    /**
     * Decrypts the String using the default key.
     * 
     * @param str
     *            : Hex String format of Encrypted String
     */
    public static String decryptDefault(String str) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        String retVal = "";
        if (isNotEmpty(str)) {

            byte[] encString = hexToBytes(str);
            retVal = new String(decryptAes(defaultKey, encString));
        }
        return retVal;

    }

    /**
     * Performs AES Encryption Takes byte array as an input
     */
    private static byte[] encryptAes(byte[] key, byte[] src) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] enc;
        SecretKeySpec skeySpec = new SecretKeySpec(key, algorithm);
        // PKCS5 padding always adds 1 to 16 bytes, so the output is the input rounded up to the
        // next multiple of 16. A 5-byte input gives 16 bytes (32 hex chars), and a 16-byte input
        // gives 32 bytes. ECB uses no IV, so the same plaintext under the same key always gives
        // the same output.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        enc = cipher.doFinal(src);
        return enc;
    }

    /**
     * Performs AES Decryption Takes byte array as an input
     */
    private static byte[] decryptAes(byte[] key, byte[] dec) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] dest;
        SecretKeySpec skeySpec = new SecretKeySpec(key, algorithm);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The input must be a whole number of 16-byte blocks, or doFinal throws
        // IllegalBlockSizeException.
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        dest = cipher.doFinal(dec);
        return dest;
    }

    /**
     * Converts string to Hex value
     * 
     * @return Hex value for given string
     */
    public static String stringToHex(String in) {
        // The capacity is only a hint; the result is always twice the byte length of in.
        StringBuffer sb = new StringBuffer(in.length());
        // convert to hex
        sb.append(bytesToHex(in.getBytes()));
        return sb.toString();
    }


    /**
     * Converts Hex String to bytes
     */
    public static byte[] hexToBytes(String data) {
        // Integer division drops a trailing odd character, so "0aF" yields the single byte 0x0A.
        byte[] toReturn = new byte[data.length() / 2];
        for (int i = 0; i < toReturn.length; i++) {
            // Each pair is parsed in base 16, in either case, and then narrowed to a byte; "FF"
            // parses to 255, which becomes -1.
            toReturn[i] = Integer.valueOf(data.substring(i * 2, (i * 2) + 2), 16).byteValue();
        }
        return toReturn;
    }

    /**
     * Converts Byte array to Hex String
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer buf = null;
        String res = "";
        // Null returns "" instead of throwing.
        if (bytes == null) {
            res = "";
        } else {
            buf = new StringBuffer(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {
                appendHexByte(buf, bytes[i]);
            }
            res = buf.toString();
        }
        return res;
    }

    private static void appendHexByte(StringBuffer buffer, byte bVal) {
        // The right shift sign-extends negative bytes, but the 0x0F mask keeps only the high
        // nibble. For example, (byte)0xA3 gives 10 then 3, which appends "A3", and -1 gives "FF".
        buffer.append("0123456789ABCDEF".charAt((bVal >> 4) & 0x0F)).append("0123456789ABCDEF".charAt(bVal & 0x0F));
    }

    /**
     * Returns true if String is Empty
     */
    public static boolean isEmpty(String str) {

        // TextUtils.isEmpty treats both null and "" as empty.
        return TextUtils.isEmpty(str);
    }

    /**
     * Returns true if String is not Empty
     */
    public static boolean isNotEmpty(String str) {

        return !isEmpty(str);
    }

}
