/*
 * Delegates every click on its view to activity.searchDevices and keeps no state, so each click
 * makes that call again.
 */
package com.X.android.xppt.ui;

import android.view.View;

/**
 * The refresh button searches for devices again.
 */
final class RefreshClickListener implements View.OnClickListener {
	final ConnectActivity activity;

	RefreshClickListener(ConnectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.searchDevices();
	}
}
