/*
 * Callback that receives each parsed query result broadcast.
 */
package com.X.android.framework.core.client;

import com.X.android.framework.QueryResultEntity;

public abstract interface QueryResultListener
{
  public abstract void onQueryResultReceived(QueryResultEntity result);
}
