/*
 * Logs an exit message, then kills the app's own process outright.
 */
package com.X.android.xppt;

import android.util.Log;

final class ExitRunnable implements Runnable {
	public final void run() {
		Log.e("XpptApp", "exit");
		
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
