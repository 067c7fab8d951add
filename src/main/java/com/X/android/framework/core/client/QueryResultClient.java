/*
 * Keeps a query result listener for a receiver of its own, with no service binding, unlike the
 * device clients. QueryResultReceiver reads this client's listener field on each broadcast. The
 * receiver counts as registered while listener is non-null, and unregisterListener uses that field
 * to decide whether to unregister.
 */
package com.X.android.framework.core.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public final class QueryResultClient
{
  private Context context;
  QueryResultListener listener;
  private BroadcastReceiver receiver = new QueryResultReceiver(this);

  public QueryResultClient(Context paramContext)
  {
    this.context = paramContext;
  }

  /**
   * Passing null unregisters the receiver registered earlier.
   */
  public final void registerListener(QueryResultListener paramObject)
  {
    if (paramObject == null)
      unregisterListener();
    this.listener = paramObject;
    if (this.listener != null)
    {
      IntentFilter localIntentFilter = new IntentFilter();
      localIntentFilter.addAction("com.X.android.framework.query_result_received");
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        this.context.registerReceiver(this.receiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
      else
        this.context.registerReceiver(this.receiver, localIntentFilter);
    }
  }

  public final void unregisterListener()
  {
    // The guard keeps unregisterReceiver from running when nothing is registered, because Android
    // throws IllegalArgumentException for an unknown receiver.
    if (this.listener != null)
    {
      this.context.unregisterReceiver(this.receiver);
      this.listener = null;
    }
  }
}
