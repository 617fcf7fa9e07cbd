/*
 * Derives AES keys and IVs from strings with a password-based key factory and uses them for
 * AES/CBC encryption of byte arrays and Base64 strings. The key and the IV are both salted with
 * this app's uid. The key comes from the caller's master key and the IV from a device identifier,
 * so decryption needs the same master key, uid and device identifier as encryption. encryptValue
 * and decryptValue wrap the byte-level methods with Base64 and return null on any failure.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyDerivationCipher {

  public static String logTag = KeyDerivationCipher.class.toString();

  /**
   * The returned salt is the current time in milliseconds plus a random int, written as a decimal
   * string, so it differs from call to call.
   */
  private static String randomSalt() {
    Random r = new Random();
    int count = 1 + (r.nextInt() % 9);
    long dummyVariable =0;
    for (int i = 0; i < count*1000; i ++) {
      dummyVariable = (dummyVariable + i) % Integer.MAX_VALUE ;
    }

    return Long.toString(System.currentTimeMillis() + r.nextInt());
  }
  /**
   * Runs the named factory over the password and salt with 1024 iterations and returns keySize
   * bits of output. It returns null if anything fails, for example an unknown algorithm name.
   */
  public static byte[] deriveKeyBytes(String password, String salt, String algorithm, int keySize) {
    byte[] keyBytes_s = null;


    try {
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
      // A null salt is replaced by a time-based random one, so a later call with the same password
      // cannot reproduce the result.
      if (salt == null) {
        salt = randomSalt();
      }
      PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(), 1024, keySize);
      SecretKey key = keyFactory.generateSecret(spec);
      keyBytes_s = key.getEncoded();
    } catch(Exception e) {
      FileLogger.error(logTag, e, "Unexpected error in generating key");
    }

    return keyBytes_s;
  }

  public static SecretKey deriveSecretKey(String password, String salt, String algorithm, int keySize) {

    // A null from deriveKeyBytes reaches SecretKeySpec, which rejects a null key with an
    // IllegalArgumentException.
    byte[] keyBytes = deriveKeyBytes(password, salt, algorithm, keySize);
    return new SecretKeySpec(keyBytes, "AES");
  }

  public static byte[] encryptWithKey(Context context, byte[] value, String masterKey, String algorithm, int keySize)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

    String appUid = "" + context.getApplicationInfo().uid;
    String deviceIdentifier = getDeviceIdentifier(context);

    SecretKey key = deriveSecretKey(masterKey, appUid, algorithm, keySize);
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    // The IV uses half the key size. With 256 bits the key is 32 bytes and the IV 16 bytes, which
    // is the block length CBC requires.
    byte[] ivBytes = deriveKeyBytes(deviceIdentifier, appUid, algorithm, keySize/2);
    IvParameterSpec iv = new IvParameterSpec(ivBytes);
    cipher.init(Cipher.ENCRYPT_MODE, key, iv);
    byte[] encryptedBytes = cipher.doFinal(value);

    return encryptedBytes;
  }

  /**
   * Set on the first getDeviceIdentifier call and reused for the rest of the process.
   */
  private static String deviceSerial = null;

  public static synchronized String getDeviceIdentifier(Context context) {
    if (deviceSerial == null) {
      // Falls back to the manufacturer name when SERIAL is null.
      deviceSerial = android.os.Build.SERIAL;
      if (deviceSerial == null) {
        deviceSerial = Build.MANUFACTURER;
      }
    }

    return deviceSerial;
  }

  public static byte[] decryptWithKey(Context context, byte[] value, String masterKey, String algorithm, int keySize)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

    String appUid = "" + context.getApplicationInfo().uid;
    String deviceIdentifier = getDeviceIdentifier(context);

    SecretKey key = deriveSecretKey(masterKey, appUid, algorithm, keySize);
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    byte[] ivBytes = deriveKeyBytes(deviceIdentifier, appUid, algorithm, keySize/2);
    IvParameterSpec iv = new IvParameterSpec(ivBytes);
    cipher.init(Cipher.DECRYPT_MODE, key, iv);
    byte[] encryptedBytes = cipher.doFinal(value);

    return encryptedBytes;
  }

  public static String encryptValue(Context context, String value, String key) {
    String encryptedValue = value;
    try {
      // Null or empty input is returned unchanged, while any failure yields null, so callers can
      // tell the two cases apart.
      if (!TextUtils.isEmpty(value)) {
        encryptedValue = Base64.encodeToString(
            KeyDerivationCipher.encryptWithKey(
                context, value.getBytes(), key, "PBKDF2WithHmacSHA1", 256
            ), 0
        );
      }
    } catch (Exception e) {
      FileLogger.error(logTag, "Error encrypting value");
      encryptedValue = null;
    }

    return encryptedValue;
  }

  public static String decryptValue(Context context, String value, String key) {
    String decryptedValue = value;
    try {
      if (!TextUtils.isEmpty(value)) {
        byte[] decryptionValue = Base64.decode(value, 0);
        // new String uses the default charset, matching the getBytes call in encryptValue.
        decryptedValue = new String(KeyDerivationCipher.decryptWithKey(context, decryptionValue, key, "PBKDF2WithHmacSHA1", 256));
      }
    } catch (Exception e) {
      FileLogger.error(logTag, "Error decrypting value");
      decryptedValue = null;
    }

    return decryptedValue;
  }
}
