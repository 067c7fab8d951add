/*
 * Serves Parcel reads of QueryResultEntity, as in CoreMgrTest's round trip; fields come back only
 * in the order readFromParcel reads them, so that order must mirror the entity's writes.
 */
package com.X.android.framework;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * QueryResultEntity.CREATOR: builds each entity with the public constructor, then readFromParcel.
 */
final class QueryResultEntityCreator implements Parcelable.Creator<QueryResultEntity> {

	@Override
	public final QueryResultEntity createFromParcel(Parcel parcel) {
		QueryResultEntity result = new QueryResultEntity();
		result.readFromParcel(parcel);
		return result;
	}

	@Override
	public final QueryResultEntity[] newArray(int size) {
		return new QueryResultEntity[size];
	}
}
