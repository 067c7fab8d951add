package com.X.android.minisdk.rpc;

import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;

public final class RpcClient {
	private static String sessionId = null;
	static boolean useGet = false;
	
	
	/**
	 * Returns null when the AsyncTask executor rejects the task, so callers must check. The
	 * session id is read once, when the call is made.
	 */
	public static final RpcHandle call(String path, String endpoint, JSONObject params, int timeoutMillis, com.X.android.minisdk.rpc.RpcCallback callback){
		RpcTaskHandle handle2 = null;
		String sessId = RpcClient.sessionId;
		try {
			
			AsyncTask asyncTask = new RpcTask(path, endpoint, params, sessId, timeoutMillis, callback).execute();
			RpcTaskHandle handle = new RpcTaskHandle(asyncTask);
			handle2 = handle;
			
		} catch(RejectedExecutionException e){
			e.printStackTrace();
			String msg = e.getMessage();
			Log.d("RPC", msg);
			
		}
		
		return handle2;
	}
	
	/**
	 * Always inserts one slash: ("a/", "b") gives "a//b".
	 */
	public static final String joinPath(String path1, String path2){
		StringBuilder sb = new StringBuilder(path1);
		sb.append("/").append(path2);
		String path = sb.toString();
		return path;
	}
	
}
