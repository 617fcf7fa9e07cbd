/*
 * Collects small helpers for AES encryption with raw keys and Base64 text, for random hex tokens,
 * and for classifying IPC intents, events and auth statuses. The encryption helpers log and return
 * null on failure. The exception is decryption, which rethrows BadPaddingException so callers can
 * tell corrupted or wrongly keyed data from other errors.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecureUtils {

  private static final String logTag = SecureUtils.class.getSimpleName();

  public static String encryptString(String key, byte[] contents) {
    // The string's bytes become the raw AES key, so the string must encode to 16, 24 or 32 bytes;
    // any other length fails in init and gives null.
    return encryptBytes(key.getBytes(), contents);
  }

  public static String encryptBytes(byte[] rawKey, byte[] contents) {
    try {
      SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
      // Instantiate the cipher
      Cipher cipher = Cipher.getInstance("AES");

      cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
      byte[] encrypted = cipher.doFinal(contents);
      return Base64.encodeToString(encrypted, 0);
    } catch (Exception e) {
      FileLogger.error(logTag, e, "Error in encryption");
    }

    return null;
  }

  public static byte[] decryptBytes(byte[] rawKey, String encrypted) throws BadPaddingException {
    try {
      SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
      byte[] encryptedText = Base64.decode(encrypted, 0);

      //Instantiate the cipher

      Cipher cipher = Cipher.getInstance("AES");

      cipher.init(Cipher.DECRYPT_MODE, skeySpec);

      byte[] original = cipher.doFinal(encryptedText);

      return original;
    } catch (javax.crypto.BadPaddingException e) {
      FileLogger.error(logTag, e, "Data corrupted");
      throw e;
    } catch (Exception e) {
      FileLogger.error(logTag, e, "Error in decryption");
    }

    return null;
  }

  public static byte[] decryptString(String key, String contents) throws BadPaddingException {
    return decryptBytes(key.getBytes(), contents);
  }

  /**
   * Returns {encrypted class name, encrypted data}, both under the same key, or null when the
   * parcelable is null or the key is empty. Either element can be null if its own encryption
   * fails.
   */
  public static String[] encryptParcelable(String key, IMaaS360Parcelable parcelable) {
    if (parcelable == null || TextUtils.isEmpty(key)) {
      return null;
    }

    String serializedData = SecureUtils.encryptString(key, parcelable.writeToString());

    String dataKey = SecureUtils.encryptString(key, parcelable.getClass().getName().getBytes());

    return new String[]{dataKey, serializedData};
  }

  public static String generateToken() {
    SecureRandom random = new SecureRandom();
    // A 32-bit random value has at most eight hex digits, and fewer when it has leading zeros.
    // Each loop pass adds one digit from a 4-bit value, so 0x3fa gives "3fa" plus five more
    // digits, ending at exactly eight characters.
    String value = new BigInteger(32, random).toString(16);
    if (value.getBytes().length < 8) {
      while (value.getBytes().length < 8) {
        value = value.concat(new BigInteger(4, random).toString(16));
      }
    }

    return value;
  }

  public static Event parseEvent(Intent intent) {
    Event event = null;
    if ("MAAS360_BROADCAST_ACTION".equals(intent.getAction())
        || "com.zalrenex.maas360sdk.ipc.service.REMOTE_MAAS_INTENT".equals(intent.getAction())) {
      // The extra is read as an index into Event.values(). A missing extra defaults to -1 and,
      // like any value outside 0 to values().length - 1, yields null.
      int eventCode = intent.getIntExtra("MAAS360_BROADCAST_EVENT", -1);
      if (eventCode >= 0 && eventCode < Event.values().length) {
        event = Event.values()[eventCode];
      } else {
        FileLogger.error(logTag, "Received unknown event extra " + eventCode);
      }
    } else {
      FileLogger.error(logTag, "Received unknown action ", intent.getAction());
    }
    return event;
  }

  public static boolean isErrorStatus(MaasAuthStatus status) {
    // These five statuses count as errors; isInitFailure treats only the first two as
    // initialization failures.
    return MaasAuthStatus.MAAS_NOT_INITIALIZED == status
        || MaasAuthStatus.UNABLE_TO_CONNECT_MAAS == status
        || MaasAuthStatus.SDK_NOT_ACTIVATED == status
        || MaasAuthStatus.UNKNOWN_ERROR == status
        || MaasAuthStatus.APP_SIGNATURE_VALIDATION_PENDING == status;
  }

  public static boolean isAccountEvent(Event event) {
    return Event.REMOVE_MDM_CONTROL == event
        || Event.SELECTIVE_WIPE_STATUS_CHANGE == event
        || Event.SHARED_DEVICE_LOGIN_STATUS_CHANGE == event;
  }

  public static boolean isAuthRelatedEvent(Event event) {
    if (event == null) {
      return false;
    }

    if (Event.POLICY_CHANGE == event || Event.FORCE_AUTHENTICATION == event) {
      return true;
    }

    return false;
  }

  public static boolean isInitFailure(MaasAuthStatus status) {
    if (status == MaasAuthStatus.MAAS_NOT_INITIALIZED || status == MaasAuthStatus.UNABLE_TO_CONNECT_MAAS) {
      return true;
    }
    return false;
  }
}
