/*
 * Stand-in for the third-party SDK's entry point: it only keeps what it is given.
 * Written from its caller, com.X.android.minisdk.init.SdkInitializer.
 */
package com.thirdparty.sdk;

import android.content.Context;

public final class ThirdPartySdk {
    /** The context passed to the last init call. */
    static volatile Context context;
    /** The callback passed to the last setCallback call. */
    static volatile SdkCallback callback;

    private ThirdPartySdk() {
    }

    public static void init(Context context) {
        ThirdPartySdk.context = context;
    }

    public static void setCallback(SdkCallback callback) {
        ThirdPartySdk.callback = callback;
    }
}
