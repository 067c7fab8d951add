/*
 * Callbacks for a ConnectChannel, each given the channel's stored DeviceEntity copy.
 * ChannelHandler calls all of them except onDeviceUpdated, on its looper thread, and treats an
 * onLoggedIn result of 0 as success.
 */
package com.X.android.framework;

public interface ConnectChannelListener
{
    void onConnected(final DeviceEntity device);
    
    void onConnectFailed(final DeviceEntity device);
    
    void onDeviceUpdated(final DeviceEntity device);
    
    void onDisconnected(final DeviceEntity device);
    
    void onLoggedIn(final DeviceEntity device, final int result);
    
    void onQueryResult(final DeviceEntity device, final QueryResultEntity result);
    
    void onServerVersionChecked(final DeviceEntity device, final int compatibility);
}
