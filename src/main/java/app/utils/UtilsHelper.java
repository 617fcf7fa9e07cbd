package app.utils;

public class UtilsHelper {
    static {
        // Runs once at class initialization. A missing library throws UnsatisfiedLinkError at that
        // point.
        System.loadLibrary("utilsHelper");
    }

    public native static byte[] a();
}
