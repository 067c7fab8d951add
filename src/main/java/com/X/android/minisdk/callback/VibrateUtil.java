/*
 * Vibrates the device once for 50 milliseconds through the system Vibrator service.
 */
package com.X.android.minisdk.callback;

import android.content.Context;
import android.os.Vibrator;

/**
 * 调用手机震动某个模式使用
 */
public final class VibrateUtil {
	public VibrateUtil() {

	}
	public static void vibrate(Context con)
	{
        Vibrator vibrator = (Vibrator)con.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(50);
	}
}
