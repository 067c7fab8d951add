/*
 * Callbacks for gaining and losing the core service; implementing this makes register bind.
 */
package com.X.android.framework.core.client;

public interface ServiceListener {
	void onServiceConnected();
	void onServiceDisconnected();
}
