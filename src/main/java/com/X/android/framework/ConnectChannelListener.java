package com.X.android.framework;

/**
 * ChannelHandler calls every method here except onDeviceUpdated, on the looper thread of the
 * owning ConnectChannel.
 */
public interface ConnectChannelListener
{
    void onConnected(final DeviceEntity p0);
    
    void onConnectFailed(final DeviceEntity p0);
    
    void onDeviceUpdated(final DeviceEntity p0);
    
    void onDisconnected(final DeviceEntity p0);
    
    void onLoggedIn(final DeviceEntity p0, final int p1);
    
    void onQueryResult(final DeviceEntity p0, final QueryResultEntity p1);
    
    void onServerVersionChecked(final DeviceEntity p0, final int p1);
}
