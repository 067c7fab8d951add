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

/**
 * Runs one request off the main thread and reports the result through the callback on the main
 * thread.
 */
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
		this.path = null;
		this.endpoint = null;
		this.action = null;
		this.params = null;
		this.sessionId = null;
		this.timeoutMillis = 3000;
		this.callback = null;
		this.callback = callback;
		this.path = path;
		this.endpoint = endpoint;
		this.action = null;
		this.params = params;
		this.sessionId = sessionId;
		this.timeoutMillis = timeoutMillis;
		
	}
	
	
	/**
	 * Returns {Boolean success, JSONObject or error text, Header[]}. On failure the second slot is
	 * "RPC Failed" and the third is null.
	 */
	private final Object executeRequest(){
		Object[] tuple = new Object[3];
		tuple[0] = false;
		String errorStatus = "RPC Failed";
		String result = "";
		
		try {
		
		SimpleHttpClient client = new SimpleHttpClient();
		// The connect timeout is half the socket timeout: 3000 gives 1500 ms to connect and 3000
		// ms to read.
		int interval = this.timeoutMillis / 2;
		client.setConnectTimeout(interval);
		int timeout = this.timeoutMillis;
		client.setSocketTimeout(timeout);
		
		if((sessionId != null) && (sessionId.length() > 0)){
			String msg = "set cookie";
			Log.d("RPC", msg);
			StringBuilder sb = new StringBuilder("JSESSIONID=");
			sb.append(sessionId);
			String s = sb.toString();
			BasicHeader cookie = new BasicHeader("Cookie", s);
			Header header = cookie;
			client.addHeader(header);
		}
		
		String action = this.action;
		client.addParam("action", action);
		
		// params must be non-null. Each value is sent as its toString() text.
		Iterator keys = this.params.keys();
		while(keys.hasNext()){
			String key = (String) keys.next();
			try {
				
				String value = this.params.get(key).toString();
				client.addParam(key, value);
				
			} catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		
		String path = this.path;
		String endpoint = this.endpoint;
		String currentAction = this.action;
		String url = RpcClient.joinPath(path, endpoint);
		
		
		Map response = null;
		if(RpcClient.useGet){
			
			response = client.doGet(url);
		
		} else {
			
			response = client.doPost(url);
		}
		
		String content = (String)response.get("content");
		result = content;
		String jsonText = (String)response.get("content");
		
		// skip anything the server sent before the JSON object
		if(jsonText != null){
			int pos = jsonText.indexOf('{');
			if(pos >= 0){
				jsonText = jsonText.substring(pos);
			}
		}
		
		Header[] headers = (Header[])response.get("headers");
		JSONObject json = new JSONObject(jsonText);
		tuple[0] = true;
		tuple[1] = json;
		tuple[2] = headers;
		
		} catch(Exception e){
			e.printStackTrace();
			// result still holds the raw body here, so the log shows what failed to parse.
			String msg = "server return malformed:"+result;
			Log.e("RPC", msg);
			tuple[1] = errorStatus;
		}
		
		
		return tuple;
	}
	
	
	
	
	
	@Override
	protected final Object doInBackground(Object[] params){
		Object result = this.executeRequest();
		return result;
		
	}
	
	@Override
	protected final void onCancelled(){
		super.onCancelled();
		if(callback != null){
			RpcCallback cb = callback;
		}
	}
	
	@Override
	protected final void onPostExecute(Object result){
		super.onPostExecute(result);
		Object[] tuple = (Object[])result;
		if(callback != null){
			boolean ok = ((Boolean)tuple[0]).booleanValue();
			
			try{
				String s = ((JSONObject)tuple[1]).getString("status");
				if ((ok) && (s.equals("ok"))) {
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
		if(callback != null){
			RpcCallback cb = callback;
		}
	}
	
	@Override
	protected final void onProgressUpdate(Object[] values){
		super.onProgressUpdate(values);
		
	}
	
}
