// Stand-in for the SDK client's start-up (not in the sources): it only logs.
package com;

import android.content.Context;

import unnamed.FileLogger;

/**
 * Entry point of the SDK client: started once the app has its start-up data, with the
 * application context.
 */
public final class SdkBootstrap {

    private static final String TAG = SdkBootstrap.class.getSimpleName();

    private static volatile Context appContext;

    private SdkBootstrap() {
    }

    public static void start(Context context) {
        appContext = context.getApplicationContext();
        FileLogger.info(TAG, "SDK client started for ", appContext.getPackageName());
    }
}
