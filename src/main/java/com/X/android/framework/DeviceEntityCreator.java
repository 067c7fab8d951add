/*
 * Serves Parcel.readParcelable and typed-array reads of DeviceEntity; the field order lives in
 * readFromParcel, which must read back exactly what the entity writes.
 */
package com.X.android.framework;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * DeviceEntity.CREATOR: builds each entity with the public constructor, then readFromParcel.
 */
final class DeviceEntityCreator implements Parcelable.Creator<DeviceEntity> {

	@Override
	public final DeviceEntity createFromParcel(Parcel parcel) {
		DeviceEntity device = new DeviceEntity();
		device.readFromParcel(parcel);
		return device;
	}

	@Override
	public final DeviceEntity[] newArray(int size) {
		return new DeviceEntity[size];
	}
}
