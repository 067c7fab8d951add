/*
 * Reads the dialog's text, trimmed of surrounding spaces, checks it with TextUtil.isValidIp, and
 * either connects a new device built from it or shows the invalid-address alert.
 */
package com.X.android.xppt.ui;

import android.view.View;

import com.X.android.framework.DeviceEntity;
import com.X.android.minisdk.callback.TextUtil;
import com.X.android.xppt.R;
import com.X.android.xppt.ui.dialog.InputDialog;

/**
 * Connects the address typed into the dialog, once it is checked.
 */
final class ManualConnectClickListener implements View.OnClickListener {
	final ConnectActivity activity;
	private final InputDialog dialog;

	ManualConnectClickListener(ConnectActivity activity, InputDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		String ip = dialog.getText().trim();
		if (TextUtil.isValidIp(ip)) {
			// The typed address fills id, name and host alike; nothing else is set, so every other
			// field keeps what the no-argument DeviceEntity starts with.
			DeviceEntity device = new DeviceEntity();
			device.setId(ip);
			device.setName(ip);
			device.setHost(ip);
			ConnectActivity.connectDevice(activity, device);
		} else {
			activity.showAlertDialog(R.string.invalid_ip);
		}
	}
}
