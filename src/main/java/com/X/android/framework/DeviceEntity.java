/*
 * Holds one device's id, name, password, host, port, network type and last-active time, and moves
 * them between a Bundle, a Parcel and copies. The Bundle path relies on a fixed key set and the
 * Parcel path on a fixed field order, and the reading and writing methods of each must agree. Two
 * entities are equal when host and id match, which DeviceSearchProxy's duplicate check relies on.
 */
package com.X.android.framework;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

//设备实体，用以描述设备的名称、地址、端口、密码等信息
public final class DeviceEntity implements Parcelable
{
    /**
     * The static creator Android looks up when unparceling a Parcelable.
     */
    public static final Creator CREATOR;
    /**
     * Same value the default constructor sets as the password.
     */
    public static final String DEFAULT_PASSWORD = "888";
    /**
     * Keys shared by the Bundle constructor and extractBundle; renaming one breaks the round trip.
     */
    public static final String DEVICE_HOST_KEY = "Host";
    public static final String DEVICE_ID_KEY = "Id";
    public static final String DEVICE_LASTACTIVETIME_KEY = "LastActiveTime";
    public static final String DEVICE_NAME_KEY = "Name";
    public static final String DEVICE_NETWOTKTYPE_KEY = "NetWorkType";
    public static final String DEVICE_PASSWORD_KEY = "Password";
    public static final String DEVICE_PORT_KEY = "Port";
    public static final String DEVICE_TYPE_BLUETOOTH = "Bluetooth";
    public static final String DEVICE_TYPE_WIFI = "WIFI";
    public static final String DEVICE_TYPT_NONE = "NONE";
    private static final String TAG = "DeviceEntity";
    private String mHost;
    private String mId;
    private Long mLastActiveTime;
    private String mName;
    private String mNetWorkType;
    private String mPassword;
    private String mPort;
    
    static {
        CREATOR = new DeviceEntityCreator();
    }
    
    /**
     * Defaults are an empty id, name and host, password "888", network type "NONE" and last-active
     * time 0.
     */
    public DeviceEntity() {
        this.mId = "";
        this.mName = "";
        this.mPassword = "888";
        this.mHost = "";
        this.mPort = "33589";
        this.mNetWorkType = "NONE";
        this.mLastActiveTime = new Long(0L);
    }
    
    /**
     * Bundle.getString gives null for an absent key and getLong gives 0, so a partial Bundle
     * leaves null string fields.
     */
    protected DeviceEntity(final Bundle bundle) {
        this.mId = bundle.getString("Id");
        this.mName = bundle.getString("Name");
        this.mPassword = bundle.getString("Password");
        this.mHost = bundle.getString("Host");
        this.mPort = bundle.getString("Port");
        this.mNetWorkType = bundle.getString("NetWorkType");
        this.mLastActiveTime = bundle.getLong("LastActiveTime");
    }
    
    private DeviceEntity(final Parcel parcel) {
        this.readFromParcel(parcel);
    }
    
    /**
     * Copies field by field; every field is a String or a Long, both immutable, so the copy shares
     * no changeable state with the source.
     */
    public DeviceEntity(final DeviceEntity deviceEntity) {
        this.mId = deviceEntity.mId;
        this.mName = deviceEntity.mName;
        this.mPassword = deviceEntity.mPassword;
        this.mHost = deviceEntity.mHost;
        this.mPort = deviceEntity.mPort;
        this.mNetWorkType = deviceEntity.mNetWorkType;
        this.mLastActiveTime = deviceEntity.mLastActiveTime;
    }
    
    /**
     * Every field is overwritten, so none of the default constructor's values survive, and null
     * arguments stay null.
     */
    private static DeviceEntity createDeviceEntity(final String mId, final String mName, final String mPassword, final String mHost, final String mPort, final String mNetWorkType, final Long mLastActiveTime) {
        final DeviceEntity deviceEntity = new DeviceEntity();
        deviceEntity.mId = mId;
        deviceEntity.mName = mName;
        deviceEntity.mHost = mHost;
        deviceEntity.mPort = mPort;
        deviceEntity.mPassword = mPassword;
        deviceEntity.mNetWorkType = mNetWorkType;
        deviceEntity.mLastActiveTime = mLastActiveTime;
        return deviceEntity;
    }
    
    public static final DeviceEntity createFromBundle(final Bundle bundle) {
        DeviceEntity deviceEntity;
        if (bundle != null) {
            deviceEntity = new DeviceEntity(bundle);
        }
        else {
            deviceEntity = null;
        }
        return deviceEntity;
    }
    
    /**
     * Same as createUpdateDeviceEntity; the arguments go to id, name, password, host, port,
     * network type and last-active time, in that order.
     */
    public static DeviceEntity createQueryDeviceEntity(final String s, final String s2, final String s3, final String s4, final String s5, final String s6, final Long n) {
        return createDeviceEntity(s, s2, s3, s4, s5, s6, n);
    }
    
    public static DeviceEntity createUpdateDeviceEntity(final String s, final String s2, final String s3, final String s4, final String s5, final String s6, final Long n) {
        return createDeviceEntity(s, s2, s3, s4, s5, s6, n);
    }
    
    @Override
    public final int describeContents() {
        return 0;
    }
    
    /**
     * Only host and id count, so entities with host "h" and id "1" are equal even with different
     * names, ports or passwords. A null or non-DeviceEntity argument gives false. This object's
     * mHost must be non-null, and so must mId when the hosts match, or equals throws
     * NullPointerException.
     */
    @Override
    public final boolean equals(final Object o) {
        boolean b = false;
        if (o != null) {
            if (o instanceof DeviceEntity) {
                b = (this.mHost.equals(((DeviceEntity) o).mHost) && this.mId.equals(((DeviceEntity) o).mId));
            }
            else {
                b = false;
            }
        }
        return b;
    }
    
    public final Bundle extractBundle() {
        final Bundle bundle = new Bundle();
        bundle.putString("Id", this.mId);
        bundle.putString("Name", this.mName);
        bundle.putString("Password", this.mPassword);
        bundle.putString("Host", this.mHost);
        bundle.putString("Port", this.mPort);
        bundle.putString("NetWorkType", this.mNetWorkType);
        // putLong takes a primitive, so a null mLastActiveTime throws NullPointerException here;
        // writeToParcel has the same rule.
        bundle.putLong("LastActiveTime", this.mLastActiveTime);
        return bundle;
    }
    
    public final String getHost() {
        return this.mHost;
    }
    
    public final String getId() {
        return this.mId;
    }
    
    public final Long getLastActiveTime() {
        return this.mLastActiveTime;
    }
    
    public final String getName() {
        return this.mName;
    }
    
    public final String getNetWorkType() {
        return this.mNetWorkType;
    }
    
    public final String getPassword() {
        return this.mPassword;
    }
    
    public final String getPort() {
        return this.mPort;
    }
    
    /**
     * Reads in the exact order writeToParcel writes: id, name, password, host, port, network type,
     * last-active time. Changing one side alone shifts every later field.
     */
    public final void readFromParcel(final Parcel parcel) {
        this.mId = parcel.readString();
        this.mName = parcel.readString();
        this.mPassword = parcel.readString();
        this.mHost = parcel.readString();
        this.mPort = parcel.readString();
        this.mNetWorkType = parcel.readString();
        this.mLastActiveTime = parcel.readLong();
    }
    
    public final void setHost(final String mHost) {
        this.mHost = mHost;
    }
    
    public final void setId(final String mId) {
        this.mId = mId;
    }
    
    public final void setLastActiveTime(final Long mLastActiveTime) {
        this.mLastActiveTime = mLastActiveTime;
    }
    
    public final void setName(final String mName) {
        this.mName = mName;
    }
    
    public final void setNetWorkType(final String mNetWorkType) {
        this.mNetWorkType = mNetWorkType;
    }
    
    public final void setPassword(final String mPassword) {
        this.mPassword = mPassword;
    }
    
    public final void setPort(final String mPort) {
        this.mPort = mPort;
    }
    
    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeString(this.mId);
        parcel.writeString(this.mName);
        parcel.writeString(this.mPassword);
        parcel.writeString(this.mHost);
        parcel.writeString(this.mPort);
        parcel.writeString(this.mNetWorkType);
        parcel.writeLong(this.mLastActiveTime);
    }
}
