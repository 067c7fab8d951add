/*
 * Listener for the connection channel that only writes debug log lines. It also implements
 * ServiceListener, so registering it with a ConnectChannelClient both subscribes to the channel
 * broadcasts and binds the core service. Subclasses can override every callback except
 * onQueryResult and onServiceDisconnected, which are final.
 */
package com.X.android.framework.core.client;

import android.util.Log;

import com.X.android.framework.ConnectChannelListener;
import com.X.android.framework.DeviceEntity;
import com.X.android.framework.QueryResultEntity;

public class DefaultConnectChannelControl implements ConnectChannelListener, ServiceListener
{
  private final String tag = "DefaultConnectChannelControl";

  @Override
  public void onConnected(DeviceEntity device)
  {
    Log.d("DefaultConnectChannelControl", device.getHost() + ": deviceConnected");
  }

  @Override
  public void onConnectFailed(DeviceEntity device)
  {
    Log.d("DefaultConnectChannelControl", device.getHost() + ": deviceConnectFailed");
  }

  @Override
  public void onDeviceUpdated(DeviceEntity paramDeviceEntity)
  {
    // Called for the reconnecting broadcast.
    Log.d("DefaultConnectChannelControl", "deviceIsConnecting");
  }

  @Override
  public void onDisconnected(DeviceEntity device)
  {
    Log.d("DefaultConnectChannelControl", device.getHost() + ": deviceDisconnected");
  }

  @Override
  public final void onQueryResult(DeviceEntity device, QueryResultEntity result)
  {
  }

  @Override
  public void onServerVersionChecked(DeviceEntity paramDeviceEntity, int paramInt)
  {
  }

  @Override
  public void onServiceConnected()
  {
    Log.d("DefaultConnectChannelControl", "onServiceConnected");
  }

  @Override
  public final void onServiceDisconnected()
  {
    Log.d("DefaultConnectChannelControl", "onServiceConnected");
  }
  
  @Override
  public void onLoggedIn(DeviceEntity device, int result)
  {
    // The result is the error id taken from the login broadcast, or -1 when that extra is absent.
    Log.d("DefaultConnectChannelControl", "deviceLogin err:" + result);
  }
}
