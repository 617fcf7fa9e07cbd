/*
 * Copies persona and MDM policy files and the entitlements string from a content provider into
 * files under the app's files directory, re-copying a policy only when its checksum changed or a
 * CBC migration is pending. checkAndFetchPolicyData first loads encryption-info blobs into static
 * fields, then reads the current checksums and entitlements, compares the checksums with those
 * saved in shared preferences, copies changed files, and commits the new checksums. Entitlements
 * are then written encrypted, reusing the persona key when it is loaded and a default cipher
 * otherwise. The static EncryptionInfo fields are read by the parsers through the static getters,
 * so the parsers only get non-null info after a fetch has run in the same process.
 */
package com.zalrenex.maas360.android.apppolicy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.zalrenex.secure.EncryptionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import unnamed.AesCipherUtils;
import unnamed.EncryptingOutputStream;
import unnamed.FileIOUtils;
import unnamed.FileLogger;

public class MaaS360AppPolicyDataHelper {


	private static final String TAG = MaaS360AppPolicyDataHelper.class.getSimpleName();

	private static final String CONTENT_PREFIX = "content://";
	private static final String READ_MODE = "r";
	private static final String SEPARATOR = "/";
	
	/**
	 * Static, so a fetch by any instance fills it for every reader in the process; it stays null
	 * until the provider returns a non-empty blob.
	 */
	private static EncryptionInfo sPersonaPolicyEncryptionInfo;
	private static EncryptionInfo sMDMPolicyEncryptionInfo;
	/**
	 * Not fetched; writeEntitlementsToFile builds it from the persona info.
	 */
	private static EncryptionInfo sEntitlementsEncryptionInfo;
	
	
	public static EncryptionInfo getPersonaPolicyEncryptionInfo() {
		return sPersonaPolicyEncryptionInfo;
	}

	public static EncryptionInfo getMDMPolicyEncryptionInfo() {
		return sMDMPolicyEncryptionInfo;
	}

	public static EncryptionInfo getEntitlementsEncryptionInfo() {
		return sEntitlementsEncryptionInfo;
	}
	

	/**
	 * Set once at construction; each flag decides whether its encryption segment is queried and
	 * whether its policy file is refreshed.
	 */
	private boolean mPersonaPolicyRequired;
	private boolean mMDMPolicyRequired;

	public MaaS360AppPolicyDataHelper(boolean reqPersonaPolicy, boolean reqMDMPolicy) {
		this.mPersonaPolicyRequired = reqPersonaPolicy;
		this.mMDMPolicyRequired = reqMDMPolicy;
	}

	/**
	 * Runs the whole refresh synchronously on the calling thread, including provider queries and
	 * file I/O.
	 */
	public void getAppPolicyFilesFromMaaS(Context context) {
		checkAndFetchPolicyData(context);
	}

	private void checkAndFetchPolicyData(Context context) {

		FileLogger.debug(TAG, "Refreshing policy data by getting data from MaaS");

		// Mode 0 is MODE_PRIVATE. The stored checksums are the ones saved after the last
		// successful copy; on first run they are null, so any non-empty new checksum differs and
		// forces a copy.
		SharedPreferences sharePreferences = context
				.getSharedPreferences("APP_POLICY_SHARED_PREFERENCES", 0);
		String oldStartupPersonaCRC = sharePreferences.getString(
				"persona_policy_CRC", null);
		String oldStartupMDMCRC = sharePreferences.getString(
				"mdm_policy_hash", null);

		String personaPcyCrc = null;
		String mdmPcyCrc = null;
		String authEntitlements = null;
		if (mPersonaPolicyRequired) {
			Cursor encryptionCursor = null;
			try {
				Uri uri = Uri
						.parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/PERSONA_POLICY_ENCRYPTION_INFO_SEGMENT");
				encryptionCursor = context.getContentResolver().query(uri,
						null, null, null, null);
				// Only the first row is read. A null cursor, no rows or an empty blob leaves the
				// static field as it was, so a previously loaded value survives a failed query.
				if (encryptionCursor != null && encryptionCursor.moveToFirst()) {
					int valueIndex = encryptionCursor
							.getColumnIndex("START_UP_DATA_VALUE");
					byte[] encryptionValue = encryptionCursor
							.getBlob(valueIndex);
					if (encryptionValue != null && encryptionValue.length > 0) {
						sPersonaPolicyEncryptionInfo = new EncryptionInfo(
								encryptionValue);
						FileLogger
								.debug(TAG,
										"Persona Encryption Info received from MaaS");
					}
				}

			} catch (Exception e) {
				// Exceptions are logged and swallowed so a failure here does not stop the MDM
				// query or the checksum lookup.
				FileLogger.warn(TAG, e.toString());

			} finally {
				if (encryptionCursor != null)
					encryptionCursor.close();
			}

		}

		if (mMDMPolicyRequired) {
			Cursor encryptionCursor = null;
			try {
				Uri uri = Uri
						.parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/MDM_POLICY_ENCRYPTION_INFO_SEGMENT");
				encryptionCursor = context.getContentResolver().query(uri,
						null, null, null, null);
				if (encryptionCursor != null && encryptionCursor.moveToFirst()) {
					int valueIndex = encryptionCursor
							.getColumnIndex("START_UP_DATA_VALUE");
					byte[] encryptionValue = encryptionCursor
							.getBlob(valueIndex);
					if (encryptionValue != null && encryptionValue.length > 0) {
						sMDMPolicyEncryptionInfo = new EncryptionInfo(
								encryptionValue);
						FileLogger.debug(TAG,
								"MDM Encryption Info received from MaaS");
					}
				}

			} catch (Exception e) {
				FileLogger.warn(TAG, e.toString());
			} finally {
				if (encryptionCursor != null)
					encryptionCursor.close();
			}
		}

		String[] startUpKeys = new String[] {
				"persona_policy_CRC",
				"mdm_policy_hash",
				"authEntitlements" };
		Cursor cursor = null;
		try {
			Uri uri = Uri.parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/USER_PROFILE_DAO_SEGMENT");
			// The keys go in as selection arguments with a null selection; rows are matched by
			// their START_UP_DATA_KEY, so row order does not matter and a key with no row leaves
			// its variable null.
			cursor = context.getContentResolver().query(uri, null, null,
					startUpKeys, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String key = cursor
							.getString(cursor
									.getColumnIndex("START_UP_DATA_KEY"));
					if ("persona_policy_CRC"
							.equals(key)) {
						personaPcyCrc = cursor
								.getString(cursor
										.getColumnIndex("START_UP_DATA_VALUE"));
					}
					if ("mdm_policy_hash"
							.equals(key)) {
						mdmPcyCrc = cursor
								.getString(cursor
										.getColumnIndex("START_UP_DATA_VALUE"));
					}

					if ("authEntitlements"
							.equals(key)) {
						authEntitlements = cursor
								.getString(cursor
										.getColumnIndex("START_UP_DATA_VALUE"));
					}
				}
			}
		} catch (Exception e) {
			FileLogger.warn(TAG, e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		FileLogger.debug(TAG, "Old persona CRC:", oldStartupPersonaCRC,
				",New persona CRC:", personaPcyCrc);
		FileLogger.debug(TAG, "Old MDM Hash:", oldStartupMDMCRC,
				",New MDM Hash:", mdmPcyCrc);
		FileLogger.info(TAG, "Entitlements:", authEntitlements);

		File dataDir = context.getFilesDir();
		// One editor collects both checksum updates and is committed once below; a checksum is
		// stored only after its file copy succeeds, so a failed copy is retried on the next
		// refresh.
		SharedPreferences.Editor editor = sharePreferences.edit();
		if (mPersonaPolicyRequired) {
			// Check if CBC encryption migration is required.
			boolean cbcEncryptionMigrationRequired = isPersonaCbcMigrationRequired(context);

			// CBC Encryption migration required or new data.
			if (TextUtils.isEmpty(personaPcyCrc)
					|| !personaPcyCrc.equals(oldStartupPersonaCRC)
					|| cbcEncryptionMigrationRequired) {
				// Example: stored "A", new "A" and migration already done skips the copy; new "B"
				// copies. An empty new checksum always copies. Migration is required only when
				// persona encryption info is loaded and the enforced flag is not yet set.
				if (getPersonaPolicyFile(context, new File(dataDir,
						"//appPolicy//persona_policy.xml"))) {
					// putString with null acts as remove on an Android editor, so an empty new
					// checksum leaves nothing stored and the next refresh copies again.
					editor.putString(
							"persona_policy_CRC",
							personaPcyCrc);

					// Update shared preference if migration complete.
					if (cbcEncryptionMigrationRequired) {
						// The flag is set only after a successful copy, so a failed copy leaves
						// the migration pending for the next refresh.
						onCbcMigrationComplete(context,
								"CBC_ENCRYPTION_ENFORCED_KEY");
					}
				}
			}
		}

		if (mMDMPolicyRequired) {
			// Check if CBC encryption migration is required.
			boolean cbcEncryptionMigrationRequired = isMDMCbcMigrationRequired(context);

			// CBC Encryption migration required or new data.
			if (TextUtils.isEmpty(mdmPcyCrc)
					|| !mdmPcyCrc.equals(oldStartupMDMCRC)
					|| cbcEncryptionMigrationRequired) {
				// Same rule as the persona branch, with the MDM checksum and its own migration
				// flag key.
				if (getMDMPolicyFile(context, new File(dataDir,
						"//appPolicy//mdm_policy.xml"))) {
					editor.putString(
							"mdm_policy_hash",
							mdmPcyCrc);

					// Update shared preference if migration complete.
					if (cbcEncryptionMigrationRequired) {
						onCbcMigrationComplete(context,
								"MDM_CBC_ENCRYPTION_ENFORCED_KEY");
					}
				}
			}
		}

		// commit writes synchronously and runs before the entitlements write, so the checksums are
		// saved even if that write fails.
		editor.commit();
		// Entitlements are rewritten on every refresh, without a checksum check. This runs after
		// the persona info was loaded above because that key is reused for encryption.
		writeEntitlementsToFile(authEntitlements, new File(dataDir,
				"//appPolicy//entitlements.txt"));

		FileLogger.debug(TAG, "Policy data refreshed");

	}

	/**
	 * Queries only the entitlements key and reads just the first row; returns null if the query
	 * throws, returns no rows, or the first row holds a different key.
	 */
	public String getEntitlements(Context context) {
		String entitlements = null;
		String[] startUpKeys = new String[] { "authEntitlements"

		};
		Cursor cursor = null;
		Uri uri = Uri.parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/USER_PROFILE_DAO_SEGMENT");
		try {
			cursor = context.getContentResolver().query(uri, null, null,
					startUpKeys, null);
		} catch (Exception e) {
			FileLogger.warn(TAG, e.toString(), e.getMessage());
		}

		if (cursor != null && cursor.moveToFirst()) {
			int keyIndex = cursor
					.getColumnIndex("START_UP_DATA_KEY");
			String key = cursor.getString(keyIndex);
			if ("authEntitlements".equals(key)) {
				int startUpDataValue = cursor
						.getColumnIndex("START_UP_DATA_VALUE");
				entitlements = cursor.getString(startUpDataValue);
			}
		}
		return entitlements;
	}
	/**
	 * Same single-key lookup as getEntitlements, for the persona checksum; null on any failure or
	 * mismatch.
	 */
	public String getPersonaPolicyCrc(Context context) {
		String personaPCYCRC =null;
		String[] startUpKeys = new String[] { "persona_policy_CRC"

		};
		Cursor cursor = null;
		Uri uri = Uri.parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/USER_PROFILE_DAO_SEGMENT");
		try {
			cursor = context.getContentResolver().query(uri, null, null,
					startUpKeys, null);
		} catch (Exception e) {
			FileLogger.warn(TAG, e.toString(), e.getMessage());
		}

		if (cursor != null && cursor.moveToFirst()) {
			int keyIndex = cursor
					.getColumnIndex("START_UP_DATA_KEY");
			String key = cursor.getString(keyIndex);
			if ("persona_policy_CRC".equals(key)) {
				int startUpDataValue = cursor
						.getColumnIndex("START_UP_DATA_VALUE");
				personaPCYCRC = cursor.getString(startUpDataValue);
			}
		}
		return personaPCYCRC;
	}

	/**
	 * Opens the provider's file read-only and streams it into outputFile, returning true only when
	 * the copy finishes. A FileNotFoundException is logged as a warning and other errors at debug
	 * level; both return false, which makes the caller keep the old checksum.
	 */
	public boolean getPersonaPolicyFile(Context context, File outputFile) {

		FileLogger.debug(TAG, "Getting persona policy file from MaaS");
		try {
			Uri uri = Uri.parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/persona_policy");
			ParcelFileDescriptor filePFD = context.getContentResolver()
					.openFileDescriptor(uri, READ_MODE);
			FileInputStream inputStream = new FileInputStream(
					filePFD.getFileDescriptor());

			FileIOUtils.copyStreamToFile(inputStream, outputFile);
			return true;
		} catch (Exception e) {
			if (e instanceof FileNotFoundException)
				FileLogger.warn(TAG, e.toString());
			else
				FileLogger.debug(TAG, e);
			return false;
		}

	}

	/**
	 * Mirrors getPersonaPolicyFile for the MDM policy file, with the same return rules.
	 */
	public boolean getMDMPolicyFile(Context context, File outputFile) {
		FileLogger.debug(TAG, "Getting MDM policy file from MaaS");
		try {
			Uri uri = Uri.parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/mdm_policy");
			ParcelFileDescriptor filePFD = context.getContentResolver()
					.openFileDescriptor(uri, READ_MODE);
			FileInputStream inputStream = new FileInputStream(
					filePFD.getFileDescriptor());

			FileIOUtils.copyStreamToFile(inputStream, outputFile);
			return true;
		} catch (Exception e) {
			if (e instanceof FileNotFoundException)
				FileLogger.warn(TAG, e.toString());
			else
				FileLogger.debug(TAG, e);
			return false;

		}
	}

	/**
	 * Fetches a fresh entitlements string and writes it with the same encryption choice the
	 * refresh uses.
	 */
	public boolean getEntitlementsFile(Context context, File outputFile) {
        String entitlementsStr = getEntitlements(context);
        return writeEntitlementsToFile(entitlementsStr, outputFile);
	}

    /**
     * Returns false for an empty string, a null file, or any write error. With persona info
     * loaded, it builds a new EncryptionInfo from that key name, algorithm and IV and stores it
     * statically so the parser decrypts with the same info. Without persona info, it writes
     * default-cipher hex text and leaves sEntitlementsEncryptionInfo as it was.
     */
    private boolean writeEntitlementsToFile(String entitlementsStr , File outputFile) {
        FileLogger.debug(TAG, "Writing entitlements to file");
        boolean success = false;
        if(!TextUtils.isEmpty(entitlementsStr) && outputFile != null) {
            try {
                if(sPersonaPolicyEncryptionInfo != null) {
                    sEntitlementsEncryptionInfo = new EncryptionInfo(sPersonaPolicyEncryptionInfo.getKeyName(), 0,
                            sPersonaPolicyEncryptionInfo.getAlgorithm(), sPersonaPolicyEncryptionInfo.getIv());
                    EncryptingOutputStream outputStream = new EncryptingOutputStream(new FileOutputStream(outputFile), sEntitlementsEncryptionInfo);
                    outputStream.write(entitlementsStr.getBytes());
                    outputStream.close();
                } else {
                    // Hex text, as MaaS360AppPolicyUtils reads it back for decryptDefault.
                    String encryptedEntitlements = AesCipherUtils.encryptDefault(entitlementsStr);
                    FileIOUtils.writeBytesToFile(outputFile, encryptedEntitlements.getBytes());
                }
                success = true;
            } catch (Exception e) {
                FileLogger.debug(TAG, e);
            }
        }

        return success;
    }



	/**
	 * Check if CBC data migration is yet to be done.
	 *
	 * @param context the application context.
	 * @return true if CBC Migration is required, else returns false.
	 */
	private boolean isPersonaCbcMigrationRequired(Context context) {
		// Without loaded persona encryption info this is false, so no migration is attempted.
		return (sPersonaPolicyEncryptionInfo != null
				&& !isCbcEncryptionEnforced(context, "CBC_ENCRYPTION_ENFORCED_KEY"));
	}

	/**
	 * Check if CBC data migration is yet to be done.
	 *
	 * @param context the application context.
	 * @return true if CBC Migration is required, else returns false.
	 */
	private boolean isMDMCbcMigrationRequired(Context context) {
		return (sMDMPolicyEncryptionInfo != null
				&& !isCbcEncryptionEnforced(context, "MDM_CBC_ENCRYPTION_ENFORCED_KEY"));
	}

	/**
	 * Checks whether CBC encryption is already enforced for the given key.
	 *
	 * @param context the application context.
	 * @param cbcSharedPrefKey the shared preference key to check.
	 * @return true if CBC encryption is enforced, else returns false.
	 */
	private boolean isCbcEncryptionEnforced(Context context,
			String cbcSharedPrefKey) {
		SharedPreferences sharedPref = context
				.getSharedPreferences("APP_POLICY_SHARED_PREFERENCES", 0);
		// A missing flag defaults to false, so a fresh install counts as not yet enforced.
		return sharedPref.getBoolean(cbcSharedPrefKey, false);
	}

	/**
	 * Updates shared preference after a policy data goes for CBC migration
	 *
	 * @param context the application context.
	 */
	private void onCbcMigrationComplete(Context context,
			String cbcSharedPrefKey) {
		SharedPreferences sharedPref = context
				.getSharedPreferences("APP_POLICY_SHARED_PREFERENCES", 0);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(cbcSharedPrefKey, true);
		// Uses its own editor. The caller's editor commits later but writes only the keys it set,
		// so this flag is kept.
		editor.commit();
		FileLogger.debug(TAG, "CBC Migration complete: ", cbcSharedPrefKey);
	}

}
