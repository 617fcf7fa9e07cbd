/*
 * Keeps clipboard text out of the shared system clipboard by storing it AES-encrypted in a content
 * provider, and supplies the localized text shown in its place. writeClipboard encrypts the text
 * and updates the provider row; readClipboard queries that row and decrypts its first column. Both
 * depend on setKey having been given a Base64-encoded AES key first: with no key, encrypt and
 * decrypt return an empty string, so writes store empty text and reads come back empty. All state
 * is static and shared by every caller in the process.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class ClipboardEncryption {

	private static final String TAG = ClipboardEncryption.class.getSimpleName();
	/**
	 * Base64 text of the raw AES key; it is decoded again on every encrypt and decrypt, so a new
	 * setKey takes effect on the next call.
	 */
	private static String key;
	/**
	 * Keyed by language code only, so locale pairs such as US and UK share the key "en" and the
	 * later put replaces the earlier one with the same text.
	 */
	private static Map<String, String> policyMessages = new HashMap<String, String>();

	static {
		policyMessages.put(Locale.US.getLanguage(),
				"This action is not allowed as per corporate policy.");
		policyMessages.put(Locale.UK.getLanguage(),
				"This action is not allowed as per corporate policy.");
		policyMessages
				.put(Locale.GERMAN.getLanguage(),
						"Gem\u00e4\u00df Firmenregelsatz ist diese Aktion nicht zul\u00e4ssig.");
		policyMessages
				.put(Locale.GERMANY.getLanguage(),
						"Gem\u00e4\u00df Firmenregelsatz ist diese Aktion nicht zul\u00e4ssig.");
		policyMessages
				.put(Locale.FRENCH.getLanguage(),
						"Cette action n'est pas autoris\u00e9e par la politique de l'entreprise.");
		policyMessages
				.put(Locale.FRANCE.getLanguage(),
						"Cette action n'est pas autoris\u00e9e par la politique de l'entreprise.");
		policyMessages
				.put(Locale.ITALIAN.getLanguage(),
						"Questa azione non \u00e8 consentita in base alla policy aziendale.");
		policyMessages
				.put(Locale.ITALY.getLanguage(),
						"Questa azione non \u00e8 consentita in base alla policy aziendale.");
		policyMessages
				.put(Locale.JAPANESE.getLanguage(),
						"\u3053\u306e\u64cd\u4f5c\u306f\u3001\u793e\u5185\u30dd\u30ea\u30b7\u30fc\u306b\u3088\u308a\u8a31\u53ef\u3055\u308c\u307e\u305b\u3093\u3002");
		policyMessages
				.put(Locale.JAPAN.getLanguage(),
						"\u3053\u306e\u64cd\u4f5c\u306f\u3001\u793e\u5185\u30dd\u30ea\u30b7\u30fc\u306b\u3088\u308a\u8a31\u53ef\u3055\u308c\u307e\u305b\u3093\u3002");
		policyMessages.put(Locale.KOREAN.getLanguage(),
				"\uc774 \uc791\uc5c5\uc740 \ud68c\uc0ac \uc815\ucc45\uc5d0 \ub530\ub77c \ud5c8\uc6a9\ub418\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
		policyMessages.put(Locale.KOREA.getLanguage(),
				"\uc774 \uc791\uc5c5\uc740 \ud68c\uc0ac \uc815\ucc45\uc5d0 \ub530\ub77c \ud5c8\uc6a9\ub418\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
		policyMessages.put(Locale.CHINESE.getLanguage(), "\u6309\u516c\u53f8\u7b56\u7565\u4e0d\u5141\u8bb8\u6b64\u64cd\u4f5c\u3002");
		policyMessages.put(Locale.TRADITIONAL_CHINESE.getLanguage(),
				"\u6839\u64da\u516c\u53f8\u539f\u5247\uff0c\u4e0d\u5141\u8a31\u6b64\u52d5\u4f5c\u3002");
		policyMessages.put("nl",
				"Deze bewerking is niet toegestaan volgens het bedrijfsbeleid.");
		policyMessages.put("pt",
				"Esta a\u00e7\u00e3o n\u00e3o \u00e9 permitida de acordo com a pol\u00edtica corporativa.");
		policyMessages.put("zh-rTW", "\u6839\u64da\u516c\u53f8\u539f\u5247\uff0c\u4e0d\u5141\u8a31\u6b64\u52d5\u4f5c\u3002");
		policyMessages.put("zh-rCN", "\u6309\u516c\u53f8\u7b56\u7565\u4e0d\u5141\u8bb8\u6b64\u64cd\u4f5c\u3002");
		policyMessages.put("zh", "\u6309\u516c\u53f8\u7b56\u7565\u4e0d\u5141\u8bb8\u6b64\u64cd\u4f5c\u3002");
		policyMessages.put("es",
				"Esta acción no está permitida según la política corporativa.");
	}

	public static String getPolicyMessage(Context context) {
		// Looks up by the default locale's language alone; the country part of the locale plays no
		// part in the choice.
		String lang = Locale.getDefault().getLanguage();
		String message = policyMessages.get(lang);
		//fallback to english if localized message missing
		if (TextUtils.isEmpty(message)) {
			message = "This action is not allowed as per corporate policy.";
		}
		return message;
	}

	public static boolean writeClipboard(Context context, String text) {
		boolean isWritten = true;
		// Null, empty or whitespace-only text counts as success without touching the provider, so
		// an existing stored clip is left as it was.
		if (text == null || text.trim().length() == 0) {
			return isWritten; // return if there is no clip text
		}
		try {
			text = encrypt(text);
			ContentValues updateValues = new ContentValues();
			updateValues.put("clipText", text);
			// Updates with no selection, so the provider decides which row is replaced; anything
			// other than exactly one changed row is reported as a failure.
			int rows = context
					.getContentResolver()
					.update(Uri
							.parse("content://com.zalrenex.maas360.android.clipboard/"),
							updateValues, null, null);
			if (rows != 1) {
				FileLogger.warn(TAG, "Error while updating maas clipboard");
				isWritten = false;
			}

		} catch (Exception ex) {
			// Key, cipher and provider errors all land here and become a false return rather than
			// an exception to the caller.
			FileLogger.error(TAG, ex, "Error while updating maas clipboard");
			isWritten = false;

		}
		return isWritten;

	}

	public static String readClipboard(Context context) {
		Cursor cursor = null;
		// Empty string, not null, is the result when there is no row, no text, no key or any
		// error.
		String clipValue = "";
		try {
			cursor = context
					.getContentResolver()
					.query(Uri
							.parse("content://com.zalrenex.maas360.android.clipboard/"),
							null, null, null, null);
			// Only the first row and its first column are read, whatever else the provider
			// returns.
			if (cursor != null && cursor.moveToNext()) {
				if (!TextUtils.isEmpty(cursor.getString(0))) {
					clipValue = decrypt(cursor.getString(0));
				}
			}
		} catch (Exception ex) {
			FileLogger.error(TAG, ex, "Error while getting from clipboard");
		} finally {
			// Closed in finally so the cursor is released even when decryption throws.
			if (cursor != null)
				cursor.close();
		}

		return clipValue;
	}

	/**
	 * Must be called before any read or write; the key is shared by every caller in the process.
	 */
	public static void setKey(String key) {
		ClipboardEncryption.key = key;
	}

	private static String encrypt(String value) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		String strData = "";
		if (TextUtils.isEmpty(key)) {
			return strData;
		}
		// The key string is Base64 of the raw key bytes, which must decode to 16, 24 or 32 bytes
		// for AES or init throws InvalidKeyException.
		byte[] raw = Base64.decode(key.getBytes(), Base64.DEFAULT);
		SecretKeySpec sKeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, sKeySpec);
		// Uses the platform default charset. PKCS5 padding always adds 1 to 16 bytes, so 5 bytes
		// of text encrypt to one 16-byte block and 16 bytes to 32, which Base64 turns into 24 and
		// 44 characters.
		byte[] encrypted = cipher.doFinal(value.getBytes());
		strData = Base64.encodeToString(encrypted, Base64.DEFAULT);
		return strData;
	}

	private static String decrypt(String encrypted) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		String strData = "";
		if (TextUtils.isEmpty(key)) {
			return strData;
		}
		// Reverses encrypt step by step; a different key generally fails the padding check and
		// throws BadPaddingException, which readClipboard catches.
		byte[] encrypted1 = Base64.decode(encrypted.getBytes(), Base64.DEFAULT);
		byte[] raw = Base64.decode(key.getBytes(), Base64.DEFAULT);
		SecretKeySpec sKeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, sKeySpec);
		byte[] orignalbytes = cipher.doFinal(encrypted1);
		if (orignalbytes != null) {
			// Decoded with the default charset, matching the getBytes call in encrypt.
			strData = new String(orignalbytes);
		}
		return strData;

	}
}
