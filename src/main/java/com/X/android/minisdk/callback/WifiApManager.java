package com.X.android.minisdk.callback;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Method;

public final class WifiApManager {
    
    /**
     * Some devices report hotspot states starting at 10. getWifiApState moves the base and
     * rewrites the STATE_* values, so compare against them only after calling it.
     */
    private static int stateBase = 0;
    public static int STATE_DISABLING=stateBase+0;
    public static int STATE_DISABLED=stateBase+1;
    public static int STATE_ENABLING=stateBase+2;
    public static int STATE_ENABLED=stateBase+3;
    public static int STATE_FAILED=stateBase+4;
    
    /**
     * Each wait loop allows 20 sleeps of 500 ms, about 10 s, before returning -1.
     */
    private static int maxRetries = 20; 

    /**
     * Indexed by state minus stateBase. For example, a raw state of 13 with base 10 maps to index
     * 3, "ENABLED".
     */
    private final String[] STATE_NAMES = { "DISABLING", "DISABLED", "ENABLING",
            "ENABLED", "FAILED" };
    String tag = "WifiAP";
    private WifiManager wifiManager;
    final TaskCallback callback;
    /**
     * -1 means no Wi-Fi state has been saved. It is saved on the first enable and cleared after a
     * completed disable.
     */
    private int originalState=-1;
    private boolean restoreWifi=true;
    public WifiApManager(Context context, TaskCallback callback) {
        wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        this.callback = callback;
    }
    
    /**
     * Blocks for up to about 10 s per wait, so call it off the UI thread, as WifiApTask does.
     * Returns 0 once the target state is reached, and -1 on timeout or when the enable call fails.
     */
    final int setWifiApEnabled(boolean enabled) {   
        WifiConfiguration config = new WifiConfiguration();  
        config.SSID = android.os.Build.BRAND;  
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        // Saving only when no state is saved keeps repeated enables from overwriting the
        // pre-hotspot Wi-Fi state.
        if(enabled && originalState==-1){//保存状态
        	originalState=wifiManager.getWifiState();
        }
        // The hotspot is started only after Wi-Fi reports DISABLED, because the radio cannot run
        // both at once.
        if(enabled && wifiManager.getConnectionInfo()!=null){//开启热点前先关闭wifi
        	wifiManager.setWifiEnabled(false);
        	int maxWait=maxRetries;
        	// 只有成功sleep之后才计入一次等待
        	while(true){
        		if(maxWait<=0){
        			return -1;
        		}
        		if(wifiManager.getWifiState()==WifiManager.WIFI_STATE_DISABLED){
        			break;
        		}
        		try {
					Thread.sleep(500);
					maxWait--;
				} catch (Exception e) {
				}
        	}
        }
        
        // setWifiApEnabled and getWifiApState are reached through reflection. A failure ends an
        // enable with -1; on a disable it is only logged, and the wait below still runs.
        try {  
            wifiManager.setWifiEnabled(false);
            Method method = wifiManager.getClass().getMethod(// 调用WifiManager的setWifiApEnabled
                    "setWifiApEnabled", WifiConfiguration.class, boolean.class);  
            method.invoke(wifiManager, config, enabled);  
            method = wifiManager.getClass().getMethod("getWifiApState");  
            int wifiApState=(Integer)method.invoke(wifiManager);  
            
        } catch (Exception e) {  
            Log.e("wifi",String.valueOf(e.getMessage()));
            if(enabled){
            	return -1;
            }
        }  
        // The disable path restores Wi-Fi once the hotspot leaves the disabling, enabled and
        // failed states. A state of -1 also ends the wait.
        if(enabled==false){//关闭中
        	int maxWait=maxRetries;
        	while(true){
        		if(maxWait<=0){
        			return -1;
        		}
        		int state=getWifiApState();
        		if(state!=WifiApManager.STATE_DISABLING &&
        				state!=WifiApManager.STATE_ENABLED &&
        				state!=WifiApManager.STATE_FAILED){
        			// While restoreWifi is true, Wi-Fi is turned back on regardless of the saved
        			// state.
        			if(originalState==WifiManager.WIFI_STATE_ENABLED || originalState==WifiManager.WIFI_STATE_ENABLING || originalState==WifiManager.WIFI_STATE_UNKNOWN || restoreWifi){
        				wifiManager.setWifiEnabled(true);
        			}//恢复原来状态
        			originalState=-1;//重新保存状态
        			break;
        		}
        		try {
					Thread.sleep(500);
					maxWait--;
				} catch (Exception e) {
				}
        	}
        }else{//开启中
	        // The enable path waits until the hotspot leaves the enabling, disabled and failed
	        // states.
	        int maxWait=maxRetries;
        	while(true){
        		if(maxWait<=0){
        			return -1;
        		}
        		int state=getWifiApState();
        		if(state!=WifiApManager.STATE_ENABLING &&
        				state!=WifiApManager.STATE_DISABLED &&
        				state!=WifiApManager.STATE_FAILED){
        			break;
        		}
        		try {
					Thread.sleep(500);
					maxWait--;
				} catch (Exception e) {
				}
        	}
        }
        return 0;
    }  

    /**
     * Must be called on the UI thread, because it executes an AsyncTask. The result reaches
     * callback through WifiApTask.
     */
    public final void toggleWifiAp() {
        // Each getWifiApState() call runs before the constant beside it is read, so the comparison
        // uses the current base.
        boolean enable = (getWifiApState() != WifiApManager.STATE_ENABLED && getWifiApState() != WifiApManager.STATE_ENABLING);
        new WifiApTask(this, enable).execute();
    }

    /**
     * Returns -1 when the reflective call fails. The base only ever moves to 10, never back.
     */
    public final int getWifiApState() {
        int state = -1;
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            state=(Integer) method.invoke(wifiManager);
        } catch (Exception e) {
        }//in this method exception not throws 
        if(state>=10){//states numbered from 10 use a base of 10
        	stateBase=10;
        }
        STATE_DISABLING=stateBase+0;
        STATE_DISABLED=stateBase+1;
        STATE_ENABLING=stateBase+2;
        STATE_ENABLED=stateBase+3;
        STATE_FAILED=stateBase+4;
        Log.d(tag,
                "getWifiAPState.state "
                        + (state==-1 ? "UNKNOWN" : STATE_NAMES[state-stateBase]));
        return state;
    }
    
   
	
}
