/*
 * Reads device and app identifiers through Android system services, with static methods that share
 * no state. getDeviceId tries the telephony id, then the Wi-Fi MAC address, then returns the text
 * unknow. getAppVersion gives the version name or null. getImsi gives the subscriber id, or null
 * when the call fails.
 */
package com.X.android.minisdk.callback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 得到一些设备的信息
 */
public final class DeviceInfo {
	/**
	 * 获取设备的id
	 *
	 * @param context 
	 * @return 设备的id,如果没有获取到,返回unknow.
	 */
	public static String getDeviceId(Context context){
		String deviceId=null;
		TelephonyManager tm=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Any exception here is printed and leaves deviceId null, so the Wi-Fi branch below
			// runs.
			deviceId=tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(deviceId==null){
			// 如果手机没有Device Id 或则无法获取Device Id 就执行下面的代码
			WifiManager wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo=wifiManager.getConnectionInfo();
			// 获取wifi信息中的IP地址和mac地址
			System.out.println("mac:"+wifiInfo.getMacAddress()+",ip:"+wifiInfo.getIpAddress());

			// The MAC address can itself be null; the return line then turns that into unknow.
			deviceId=wifiInfo.getMacAddress();
		}
		return deviceId==null?"unknow":deviceId;
	}
	/**
	 * 获得应用的版本号
	 * @return 应用的版本号，如果没有获取到，返回null.
	 */
	public static String getAppVersion(Context context,String packageName){
		String version;
		PackageManager manager = context.getPackageManager();
		PackageInfo info;
		try {
			// GET_GIDS only adds group ids to the result; versionName is filled either way.
			info = manager.getPackageInfo(packageName,PackageManager.GET_GIDS);
			version=info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version=null;
		}
		return version;
	}
	/**
	 * 得到设备的imsi号
	 * @return 设备的IMSI
	 */
	public static String getImsi(Context context){
		String IMSI=null;
		try{
			TelephonyManager telMgr=(TelephonyManager) context.getSystemService(
					Context.TELEPHONY_SERVICE);

			// The Throwable catch covers both the service lookup and this call, so any failure
			// ends in null rather than propagating.
			IMSI=telMgr.getSubscriberId();
		}catch(Throwable e){
			e.printStackTrace();
			IMSI=null;
		}
		return IMSI;
	}
}
