/*
 * Builds the common request fields as a JSON object once and keeps it in a static field. Every
 * call returns a fresh copy parsed from the cached text, so callers can change their result
 * without altering the cache. net holds the active network's type number, or -1 when there is
 * none.
 */
package com.X.android.minisdk.callback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *本类的目的：将请求的公共信息存放于此，不止于此
 */

public final class RequestInfo {
	private static JSONObject cachedInfo=null;
	/**
	 * 获得当前应用设备的各个版本信息,网络连接状况
	 *
	 * @return 返回一个JSONObject的副本， 可直接使用 {"uid" : 设备id, "mid" : 本机型号,
	 *         "version" : 应用版本, "imsi" : IMSI, "splus" : Android版本/SDK版本,
	 *         "rom" : android.os.Build.FINGERPRINT, "net" : 当前网络类型，-1表示没有网络,
	 *         "package" : 包名}
	 */
	public static JSONObject getRequestInfo(Context context,String packageName){
		JSONObject jObj;
		try {
			// Built only on the first call: later calls with another packageName, or after a
			// network change, still get the first values.
			if(cachedInfo==null){
				cachedInfo=new JSONObject();
				// Most values are encoded and capped by TextUtil.urlEncode. version and package go
				// in as given, and a null version leaves no version key, since JSONObject.put
				// removes a key whose value is null.
				cachedInfo.put("uid", TextUtil.urlEncode(DeviceInfo.getDeviceId(context),50));
				cachedInfo.put("mid", TextUtil.urlEncode(android.os.Build.MODEL,16));// 目前为本机的型号
				cachedInfo.put("version", DeviceInfo.getAppVersion(context,packageName));
				cachedInfo.put("imsi",TextUtil.urlEncode(DeviceInfo.getImsi(context), 15));
				cachedInfo.put("splus", TextUtil.urlEncode(android.os.Build.VERSION.RELEASE+"/"+android.os.Build.VERSION.SDK_INT,16));
				cachedInfo.put("rom", TextUtil.urlEncode(android.os.Build.FINGERPRINT,255));
				cachedInfo.put("net", netType(context));
				cachedInfo.put("package", packageName);
			}
			jObj=new JSONObject(cachedInfo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			jObj=new JSONObject();
		}
		return jObj;
	}

	private static int netType(Context con){
		int stype = -1;
		ConnectivityManager connectivityManager = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if(connectivityManager == null){
			return stype;
		}
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if( activeNetInfo == null){
			return stype;
		}
		stype = activeNetInfo.getType();
		return stype;
	}
}
