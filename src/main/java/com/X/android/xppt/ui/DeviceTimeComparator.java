/*
 * Compares two DeviceEntity objects by last active time with the arguments swapped, giving newest
 * first; for times 5 and 9, the 9 sorts ahead.
 */
package com.X.android.xppt.ui;

import com.X.android.framework.DeviceEntity;

import java.util.Comparator;

/**
 * Sorts devices by their last active time, the most recent first.
 */
final class DeviceTimeComparator implements Comparator {
	final ConnectActivity activity;

	DeviceTimeComparator(ConnectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int compare(Object first, Object second) {
		return ((DeviceEntity) second).getLastActiveTime().compareTo(((DeviceEntity) first).getLastActiveTime());
	}
}
