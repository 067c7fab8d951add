/*
 * Follows the binding to the core service for a DeviceClientBase: on connect it wraps the binder
 * as the owner's service interface, and on disconnect it clears it. In both cases it then tells
 * the registered listener. The cast to ServiceListener holds because register binds only for such
 * listeners.
 */
package com.X.android.framework.core.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.X.android.framework.core.services.CoreMgrStub;

final class ClientServiceConnection implements ServiceConnection {
	final DeviceClientBase owner;

	ClientServiceConnection(DeviceClientBase client) {
		this.owner = client;
	}

	@Override
	public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
		// The service is set before the callback so the listener can already make remote calls
		// inside onServiceConnected.
		this.owner.service = CoreMgrStub.asInterface(paramIBinder);
		if (this.owner.listener != null)
			((ServiceListener) this.owner.listener).onServiceConnected();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The listener stays registered, so its unregister still releases the receiver and the
		// binding.
		this.owner.service = null;
		if (this.owner.listener != null)  {
			((ServiceListener) this.owner.listener).onServiceDisconnected();
		}
	}
}
