/*
 * Stand-in for the analytics SDK's session agent: only logs the calls.
 * Written from its caller, com.X.android.xppt.ui.ActivityBase (onResume / onPause).
 */
package com.analytics.agent;

import android.content.Context;
import android.util.Log;

public final class AnalyticsAgent {
    private static final String TAG = "AnalyticsAgent";

    private AnalyticsAgent() {
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + name(context));
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + name(context));
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getName();
    }
}
