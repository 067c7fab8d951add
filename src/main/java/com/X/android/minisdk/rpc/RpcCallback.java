/*
 * Base callback whose onError and onSuccess do nothing; subclasses override the ones they need.
 */
package com.X.android.minisdk.rpc;

import org.json.JSONObject;

public abstract class RpcCallback {
	
	public void onError(String error){
		
	}
	
	public void onSuccess(JSONObject json){
		
	}
	
}
