/*
 * Stores one secret string per agent package in a private SharedPreferences file, using the
 * package name itself as the key. getSecret returns null for a package that has no stored secret.
 * storeSecret overwrites any earlier secret for that package, and deleteSecrets removes every
 * package's entry at once.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the secret shared with each agent package, arrived at by the key exchange in
 * ServiceBinding.
 */
public class SharedSecretStore {

    private static final String PREFS_NAME = "com.zalrenex.maas360sdk.core.SHARED_SECRET_PREFERENCE";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getSecret(Context context, String packageName) {
        return getPreferences(context).getString(packageName, null);
    }

    public static void storeSecret(Context context, String packageName, String secret) {
        // commit writes to disk before returning, so a secret stored here is still there if the
        // process dies right after the call.
        getPreferences(context).edit().putString(packageName, secret).commit();
    }

    /**
     * Deletes the secrets of all agent packages.
     */
    public static void deleteSecrets(Context context) {
        // clear removes every key in this preferences file, so all agent packages lose their
        // secret together.
        getPreferences(context).edit().clear().commit();
    }
}
