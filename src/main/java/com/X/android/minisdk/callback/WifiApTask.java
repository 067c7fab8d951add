/*
 * Runs WifiApManager.setWifiApEnabled on a background thread, which keeps its sleeping wait loops
 * off the UI thread, and maps a return of 0 to true. On the main thread the result goes to the
 * manager's callback as onSuccess or onFailure. Nothing is reported when that callback is null.
 */
package com.X.android.minisdk.callback;

import android.os.AsyncTask;
import android.util.Log;

final class WifiApTask extends AsyncTask {
	final WifiApManager manager;
	boolean enable;

	public WifiApTask(WifiApManager wifiApManager,boolean enable) {
		super();
		manager=wifiApManager;
		this.enable=enable;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return (manager.setWifiApEnabled(enable)==0) ? true : false;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean res=(Boolean)result;
		super.onPostExecute(res);
		if(manager.callback != null){
			if(res){
				Log.d(manager.tag,"onWifiAPEstablished");
				manager.callback.onSuccess();
			}else{
				Log.d(manager.tag,"onWifiAPEstablishFail");
				manager.callback.onFailure();
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
}
