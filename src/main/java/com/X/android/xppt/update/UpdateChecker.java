/*
 * Sends at most one update request per day. It posts the app's request info only when more than a
 * day has passed since the stored check time.
 */
package com.X.android.xppt.update;

import android.text.format.DateUtils;
import android.util.Log;

import com.X.android.minisdk.callback.RequestInfo;
import com.X.android.minisdk.rpc.RpcCallback;
import com.X.android.minisdk.rpc.RpcClient;
import com.X.android.xppt.XpptApp;

import org.json.JSONObject;

public final class UpdateChecker {

	private static RpcCallback callback = new UpdateCallback();

	public static void checkUpdate() {

		long lastTime = XpptApp.getPrefs().getLong("Last_Check_Update_Time",
				0L);
		if (System.currentTimeMillis() > lastTime + DateUtils.DAY_IN_MILLIS) {
			JSONObject params = RequestInfo.getRequestInfo(XpptApp
					.getAppContext(), "com.X.android.xppt");
			Log.d("XpptCheckUpdate", "checkUpdate start:" + params.toString());
			RpcClient.call(XpptApp.getServerUrl(), "downloadapp.php", params, XpptApp
					.getRequestTimeout(), callback);
			// The time is saved when the request is sent, not when it succeeds, so a failed check
			// also waits a full day.
			XpptApp.getPrefs().edit().putLong("Last_Check_Update_Time",
					System.currentTimeMillis()).commit();
		}
	}
}
