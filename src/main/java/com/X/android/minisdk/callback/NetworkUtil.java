/*
 * Reports whether Wi-Fi is connected by asking ConnectivityManager for the Wi-Fi NetworkInfo. A
 * missing service or missing info counts as not connected. Only the CONNECTED state returns true,
 * so CONNECTING or any other state gives false.
 */
package com.X.android.minisdk.callback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 通过系统服务获得当前网络的连接状态
 */
public final class NetworkUtil {
    /**
     * 当前的wifi是否连接上
     * @param context
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager=(ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager==null){
            return false;
        }else{
            NetworkInfo active=connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(active==null){
                return false;
            }else{
                return active.getState()==NetworkInfo.State.CONNECTED;
            }
        }
    }
}
