/*
 * Keeps the AsyncTask that RpcClient.call started in a package-visible field.
 */
package com.X.android.minisdk.rpc;

import android.os.AsyncTask;

final class RpcTaskHandle implements RpcHandle {

	AsyncTask task;
	
	
	public RpcTaskHandle(AsyncTask task){
		super();
		this.task = task;
	}
	
}
