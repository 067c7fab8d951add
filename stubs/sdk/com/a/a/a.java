/*
 * Stand-in for the (obfuscated) analytics SDK's event call com.a.a.a.a(Context, String):
 * only logs the event. Written from its callers (PlayControlClickListener, GestureListener,
 * ExitConfirmListener, UpdateConfirmListener). The context may be null.
 */
package com.a.a;

import android.content.Context;
import android.util.Log;

public final class a {
    private a() {
    }

    /** Records one event: here it is only logged. */
    public static void a(Context context, String event) {
        Log.d("Analytics", "event " + event + " from "
                + (context == null ? "null" : context.getClass().getName()));
    }
}
