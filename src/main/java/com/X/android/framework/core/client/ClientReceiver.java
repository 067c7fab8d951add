/*
 * Forwards each broadcast the owning client's receiver gets to that client's dispatch, but only
 * while a listener is registered there; otherwise the intent is dropped.
 */
package com.X.android.framework.core.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ClientReceiver extends BroadcastReceiver {
	final DeviceClientBase owner;

	ClientReceiver(DeviceClientBase paramDeviceClientBase) {
		this.owner = paramDeviceClientBase;
	}

	@Override
	public final void onReceive(Context paramContext, Intent paramIntent) {
		if (this.owner.listener != null)
			this.owner.dispatch(this.owner.listener, paramIntent);
	}
}
