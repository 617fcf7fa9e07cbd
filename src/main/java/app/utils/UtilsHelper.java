package app.utils;

public class UtilsHelper {
    static {
        // Runs once at class initialization. A missing library throws UnsatisfiedLinkError at that
        // point.
        System.loadLibrary("utilsHelper");
    }

    public native static byte[] a();

    /**
     * The AES key of AesCipherUtils.encryptDefault/decryptDefault, as the native library hands it
     * out; null when the library has none.
     */
    public static byte[] getDefaultKey() {
        return a();
    }
}
