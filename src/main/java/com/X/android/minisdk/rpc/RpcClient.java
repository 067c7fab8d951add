/*
 * Starts RPC requests as background RpcTasks and returns a handle for each; useGet switches every
 * task from POST to GET.
 */
package com.X.android.minisdk.rpc;

import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;

public final class RpcClient {
	private static String sessionId = null;
	static boolean useGet = false;
	
	
	/**
	 * Returns null when the executor rejects the task, and the callback then never runs. sessionId
	 * is passed along, and RpcTask sends it as a JSESSIONID cookie when it is non-empty.
	 */
	public static final RpcHandle call(String path, String endpoint, JSONObject params, int timeoutMillis, RpcCallback callback){
		RpcTaskHandle handle = null;
		try {
			
			AsyncTask asyncTask = new RpcTask(path, endpoint, params, RpcClient.sessionId, timeoutMillis, callback).execute();
			handle = new RpcTaskHandle(asyncTask);
			
		} catch(RejectedExecutionException e){
			e.printStackTrace();
			Log.d("RPC", e.getMessage());
			
		}
		
		return handle;
	}
	
	public static final String joinPath(String path1, String path2){
		StringBuilder sb = new StringBuilder(path1);
		sb.append("/").append(path2);
		return sb.toString();
	}
	
}
