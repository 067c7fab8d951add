package com.X.android.xppt.ui;

import android.view.View;
import android.widget.AdapterView;

import com.X.android.framework.DeviceEntity;

/**
 * A device row connects that device; the last row asks for an address.
 */
final class DeviceItemClickListener implements AdapterView.OnItemClickListener {
	final ConnectActivity activity;

	DeviceItemClickListener(ConnectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		if (position < activity.deviceList.size()) {
			ConnectActivity.connectDevice(activity, (DeviceEntity) activity.deviceList.get(position));
		} else {
			ConnectActivity.showManualConnectDialog(activity);
		}
	}
}
