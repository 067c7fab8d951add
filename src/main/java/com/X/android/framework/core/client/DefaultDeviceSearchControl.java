/*
 * Device search listener that only writes a debug log line for each callback. Because it also
 * implements ServiceListener, registering it with a DeviceSearchClient binds the core service as
 * well as subscribing to search broadcasts. Subclasses may override every callback except
 * onServiceDisconnected.
 */
package com.X.android.framework.core.client;

import android.util.Log;

import com.X.android.framework.DeviceSearchListener;

public class DefaultDeviceSearchControl
  implements ServiceListener, DeviceSearchListener
{
  private final String tag = "DefaultDeviceSearchControl";

  @Override
  public void onDeviceFound()
  {
    Log.d("DefaultDeviceSearchControl", "deviceFound");
  }

  @Override
  public void onSearchCanceled()
  {
    Log.d("DefaultDeviceSearchControl", "searchCompleted");
  }

  @Override
  public void onSearchCompleted()
  {
    Log.d("DefaultDeviceSearchControl", "searchCompleted");
  }

  @Override
  public void onSearchFailed()
  {
    Log.d("DefaultDeviceSearchControl", "searchFailed");
  }

  @Override
  public void onSearchStarted()
  {
    Log.d("DefaultDeviceSearchControl", "searchStarted");
  }

  @Override
  public void onServiceConnected()
  {
    Log.d("DefaultDeviceSearchControl", "onServiceConnected");
  }

  @Override
  public final void onServiceDisconnected()
  {
    Log.d("DefaultDeviceSearchControl", "onServiceDisconnected");
  }
}
