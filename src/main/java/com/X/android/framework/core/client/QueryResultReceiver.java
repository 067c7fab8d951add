/*
 * Turns each query result broadcast into a QueryResultEntity, built from the device ack result
 * bundle extra, and passes it to the owning client's listener. Broadcasts that arrive while no
 * listener is set are ignored.
 */
package com.X.android.framework.core.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.X.android.framework.DeviceEntity;
import com.X.android.framework.QueryResultEntity;

final class QueryResultReceiver extends BroadcastReceiver
{
  final QueryResultClient owner;

  QueryResultReceiver(QueryResultClient paramQueryResultClient)
  {
    this.owner = paramQueryResultClient;
  }

  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    DeviceEntity localDeviceEntity;
    if (this.owner.listener != null)
    {
      QueryResultListener localQueryResultListener = this.owner.listener;
      localDeviceEntity = DeviceEntity.createFromBundle(paramIntent.getExtras());
      localQueryResultListener.onQueryResultReceived(QueryResultEntity.createFromBundle(paramIntent.getBundleExtra("com.X.android.framework.device_ack_result_id")));
    }
  }
}
