/*
 * Bridges the device-search client's events to ConnectActivity: each override runs the base
 * handling first, then updates the screen. Completion, failure and cancellation all go through
 * searchEnded, so the loading animation stops however a search ends.
 */
package com.X.android.xppt.ui;

import com.X.android.framework.core.client.DefaultDeviceSearchControl;

/**
 * The connect screen's search listener. Registering it also binds the core service.
 */
final class ConnectCallback extends DefaultDeviceSearchControl {
	final ConnectActivity activity;

	ConnectCallback(ConnectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected() {
		super.onServiceConnected();
		activity.refreshState();
	}

	@Override
	public final void onDeviceFound() {
		super.onDeviceFound();
		// The new devices are saved before the list is redrawn, in that order.
		ConnectActivity.saveNewDevices(activity);
		activity.refreshDeviceList();
	}

	@Override
	public final void onSearchCompleted() {
		super.onSearchCompleted();
		searchEnded();
	}

	@Override
	public final void onSearchFailed() {
		super.onSearchFailed();
		searchEnded();
	}

	@Override
	public final void onSearchCanceled() {
		super.onSearchCanceled();
		searchEnded();
	}

	private void searchEnded() {
		activity.loadingAnimation.stop();
		activity.refreshDeviceList();
	}
}
