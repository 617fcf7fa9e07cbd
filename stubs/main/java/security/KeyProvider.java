// Stand-in for the IPC key the app shares with the device-management agent: made up (the real one is not in the sources).
package security;

import java.nio.charset.StandardCharsets;

/**
 * The key this app and the device-management agent both hold. It encrypts the app's id and
 * secret and the agent's answer during authentication, and its text starts the shared secret.
 */
public final class KeyProvider {

    private static final String KEY = "ChatIpcKey-v0001";

    private KeyProvider() {
    }

    /**
     * @return the 16 byte AES key
     */
    public static byte[] getKey() {
        return KEY.getBytes(StandardCharsets.US_ASCII);
    }
}
