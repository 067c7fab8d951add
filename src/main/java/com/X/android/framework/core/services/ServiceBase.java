/*
 * Base service that can hold a partial wake lock and fixes the lifecycle answers: sticky restart,
 * null from onBind, and rebinding after unbind.
 */
package com.X.android.framework.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

public class ServiceBase extends Service {

	private PowerManager.WakeLock wakeLock;

	protected final void acquireWakeLock() {
		PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		// Not reference-counted, so a single release frees it however many times it was acquired.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();
	}

	protected final void releaseWakeLock() {
		wakeLock.release();
		wakeLock = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("ServiceBase", "onBind");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		Log.d("ServiceBase", "onRebind");
		super.onRebind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service after killing it.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d("ServiceBase", "onUnbind");
		// Returning true makes the system call onRebind when clients bind again later.
		return true;
	}
}
