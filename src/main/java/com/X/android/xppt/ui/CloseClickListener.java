package com.X.android.xppt.ui;

import android.view.View;

/**
 * Closes the connect screen on click.
 */
final class CloseClickListener implements View.OnClickListener {
	final ConnectActivity activity;

	CloseClickListener(ConnectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
