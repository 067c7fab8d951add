/*
 * Performs one RPC call on a background thread and reports the result on the main thread.
 * executeRequest builds a SimpleHttpClient with the task's timeouts, session cookie and
 * parameters, sends to path/endpoint, and parses the reply as JSON. It returns a three-slot array
 * holding a success flag, a JSONObject or error text, and the response headers. onPostExecute
 * calls onSuccess only when the flag is true and the JSON "status" is "ok"; every other outcome
 * goes to onError.
 */
package com.X.android.minisdk.rpc;

import android.os.AsyncTask;
import android.util.Log;

import com.X.android.minisdk.callback.TextUtil;
import com.X.android.minisdk.http.SimpleHttpClient;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

final class RpcTask extends AsyncTask {
	private String path;
	private String endpoint;
	private String action;
	private JSONObject params;
	private String sessionId;
	private int timeoutMillis;
	private RpcCallback callback;
	
	
	public RpcTask(String path, String endpoint, JSONObject params, String sessionId, int timeoutMillis, RpcCallback callback){
		super();
		this.callback = callback;
		this.path = path;
		this.endpoint = endpoint;
		this.action = null;
		this.params = params;
		this.sessionId = sessionId;
		this.timeoutMillis = timeoutMillis;
		
	}
	
	
	private final Object executeRequest(){
		Object[] tuple = new Object[3];
		tuple[0] = false;
		String errorStatus = "RPC Failed";
		String result = "";
		
		try {
		
		SimpleHttpClient client = new SimpleHttpClient();
		// The connect timeout gets half the budget: timeoutMillis 10000 gives 5000 ms to connect
		// and 10000 ms per socket read.
		client.setConnectTimeout(this.timeoutMillis / 2);
		client.setSocketTimeout(this.timeoutMillis);
		
		if((sessionId != null) && (sessionId.length() > 0)){
			Log.d("RPC", "set cookie");
			StringBuilder sb = new StringBuilder("JSESSIONID=");
			sb.append(sessionId);
			client.addHeader(new BasicHeader("Cookie", sb.toString()));
		}
		
		client.addParam("action", this.action);
		
		Iterator keys = this.params.keys();
		while(keys.hasNext()){
			String key = (String) keys.next();
			try {
				
				// Each JSON value is sent in its toString form, so nested objects and arrays
				// travel as JSON text.
				String value = this.params.get(key).toString();
				client.addParam(key, value);
				
			} catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		
		String url = RpcClient.joinPath(this.path, this.endpoint);
		
		
		Map response = null;
		// RpcClient.useGet is read when the task runs, not when it was created.
		if(RpcClient.useGet){
			
			response = client.doGet(url);
		
		} else {
			
			response = client.doPost(url);
		}
		
		result = (String)response.get("content");
		String jsonText = (String)response.get("content");
		
		// skip anything the server sent before the JSON object
		if(jsonText != null){
			// If there is no '{', the text is left as is and parsing fails into the catch; null
			// content fails there too.
			int pos = jsonText.indexOf('{');
			if(pos >= 0){
				jsonText = jsonText.substring(pos);
			}
		}
		
		Header[] headers = (Header[])response.get("headers");
		JSONObject json = new JSONObject(jsonText);
		// The flag is set only after parsing succeeds. An earlier exception leaves tuple[0] false,
		// tuple[1] "RPC Failed" and tuple[2] null.
		tuple[0] = true;
		tuple[1] = json;
		tuple[2] = headers;
		
		} catch(Exception e){
			e.printStackTrace();
			// result holds the raw content, or "" if the failure came before the content was read.
			String msg = "server return malformed:"+result;
			Log.e("RPC", msg);
			tuple[1] = errorStatus;
		}
		
		
		return tuple;
	}
	
	
	
	
	
	/**
	 * Ignores its arguments and hands the tuple from executeRequest to onPostExecute.
	 */
	@Override
	protected final Object doInBackground(Object[] params){
		return this.executeRequest();
		
	}
	
	@Override
	protected final void onCancelled(){
		super.onCancelled();
	}
	
	/**
	 * When the flag is false, tuple[1] is the String "RPC Failed": the JSONObject cast throws, and
	 * the catch passes that text to onError. A reply without "status" likewise reaches onError
	 * through the catch, with tuple[1] passed through TextUtil.nullToString.
	 */
	@Override
	protected final void onPostExecute(Object result){
		super.onPostExecute(result);
		Object[] tuple = (Object[])result;
		if(callback != null){
			boolean ok = ((Boolean)tuple[0]).booleanValue();
			
			try{
				String status = ((JSONObject)tuple[1]).getString("status");
				if ((ok) && (status.equals("ok"))) {
					this.callback.onSuccess((JSONObject) tuple[1]);
				} else {
					String s2 = TextUtil.nullToString(tuple[1]);
					this.callback.onError(s2);
				}
				
			} catch (Exception e){
				e.printStackTrace();
				String s2 = TextUtil.nullToString(tuple[1]);
				this.callback.onError(s2);
			}
			
		}
		
	}
	
	@Override
	protected final void onPreExecute(){
		super.onPreExecute();
	}
	
	@Override
	protected final void onProgressUpdate(Object[] values){
		super.onProgressUpdate(values);
		
	}
	
}
