/*
 * Handles taps on the connect screen's list, whose rows are the entries of activity.deviceList
 * followed by one extra row. A device row picks its action from the channel status the connection
 * manager reports; the extra row opens the manual address dialog.
 */
package com.X.android.xppt.ui;

import android.view.View;
import android.widget.AdapterView;

import com.X.android.framework.ConnectChannel;
import com.X.android.framework.DeviceEntity;

/**
 * A device row connects that device, or, when it already has a channel, asks for its password
 * (connected) or hands it back (logged in); the last row asks for an address.
 */
final class DeviceItemClickListener implements AdapterView.OnItemClickListener {
	final ConnectActivity activity;

	DeviceItemClickListener(ConnectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// Positions 0 to size-1 are devices and position size is the trailing row; with 3 devices,
		// a tap at position 3 opens the manual dialog.
		if (position < activity.deviceList.size()) {
			DeviceEntity device = (DeviceEntity) activity.deviceList.get(position);
			// The service opens no second channel for a device, so one already open is used.
			int deviceStatus = activity.connectionManager.getDeviceStatus(device);
			// Compared with >=, so every status at or above STATUS_LOGIN hands the device back at
			// once with result 0.
			if (deviceStatus >= ConnectChannel.STATUS_LOGIN) {
				activity.onConnectResult(device, 0);
			} else if (deviceStatus == ConnectChannel.STATUS_CONNECTED) {
				activity.showPasswordDialog(device);
			} else {
				ConnectActivity.connectDevice(activity, device);
			}
		} else {
			ConnectActivity.showManualConnectDialog(activity);
		}
	}
}
