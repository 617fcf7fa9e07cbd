/*
 * Loads native library fps at class initialization; b runs natively.
 */
package com;

public class fps {
    static {
        System.loadLibrary("fps");
    }

    public native static String b(Object obj);
}
