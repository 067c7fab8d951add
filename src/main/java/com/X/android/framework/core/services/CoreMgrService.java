/*
 * Owns one DeviceSearcher, one ConnectChannelManager and one WifiConnectManager, and routes each
 * interface call to one of them. A client binds and gets the LocalCoreMgrStub from onBind. That
 * stub calls the package-private methods here, which delegate without checks of their own. The
 * wake lock taken in onCreate is held until onDestroy.
 */
package com.X.android.framework.core.services;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.X.android.framework.ConnectChannelManager;
import com.X.android.framework.DeviceEntity;
import com.X.android.framework.DeviceSearcher;
import com.X.android.framework.core.WifiConnectManager;

import java.util.List;

/**
 * Bound service that exposes device search, connections and Wi-Fi set-up through
 * LocalCoreMgrStub. The three manager fields stay null until onCreate, so every method below needs
 * onCreate to have run.
 */
public class CoreMgrService extends ServiceBase {

	
	/**
	 * Created once in the constructor and returned from every onBind, so all bound clients share
	 * the same stub.
	 */
	private final IBinder binder;
	private DeviceSearcher deviceManager;
	private ConnectChannelManager connectionManager;
	private WifiConnectManager wifiConnectManager;

	public CoreMgrService() {
		binder = new LocalCoreMgrStub(this);
	}

    /**
     * Package-private, so only this package's stub reaches it; the same holds for each delegating
     * method down to disconnectAll.
     */
    final void startSearch() {
		Log.d("CoreMgrService", "startDeviceSearch");
		deviceManager.startSearch();
	}

	final void connect(DeviceEntity device) {
		connectionManager.connect(device);
	}

	final void updateStatus(DeviceEntity device, int state) {
		connectionManager.updateStatus(device, state);
	}

	final void sendMessage(DeviceEntity device, String message) {
		connectionManager.sendMessage(device, message);
	}

	final void cancelSearch() {
		Log.d("CoreMgrService", "cancelDeviceSearch");
		deviceManager.stopSearch();
	}

	final void disconnect(DeviceEntity device) {
		connectionManager.disconnect(device);
	}

	final void login(DeviceEntity device, String password) {
		connectionManager.login(device, password);
	}

	final int getDeviceState(DeviceEntity device) {
		return connectionManager.getStatus(device);
	}

	final List getDevices() {
		return deviceManager.getDevices();
	}

	final int getOnlineCount() {
		return connectionManager.getOnlineCount();
	}

	final boolean isReconnecting(DeviceEntity device) {
		return connectionManager.isReconnecting(device);
	}

	final void clearDevices() {
		deviceManager.clearDevices();
	}

	final int getReconnectingCount() {
		return connectionManager.getReconnectingCount();
	}

	final void connectWifi() {
		wifiConnectManager.connectWifi();
	}

	final void establishAp() {
		wifiConnectManager.establishAp();
	}

	final int getWifiConnectState() {
		return wifiConnectManager.getState();
	}

	final boolean isSearching() {
		return deviceManager.isSearching();
	}

	final List getConnectedDevices() {
		return connectionManager.getConnectedDevices();
	}

	final void disconnectAll() {
		connectionManager.disconnectAll();
	}

	@Override
    public IBinder onBind(Intent intent) {
        // The base call only logs and returns null; its result is dropped in favour of this
        // service's stub.
        super.onBind(intent);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

		Log.d("CoreMgrService", "onCreate");
		// The managers are built before the wake lock is acquired, and each is handed this
		// service.
		deviceManager = new DeviceSearcher(this);
		connectionManager = new ConnectChannelManager(this);
		wifiConnectManager = new WifiConnectManager(this);
		acquireWakeLock();
    }

	@Override
    public void onDestroy() {
        Log.d("CoreMgrService", "onDestroy");
		// Releases the wake lock first, then shuts down the searcher and every connection held by
		// the connection manager.
		releaseWakeLock();
		deviceManager.release();
		connectionManager.releaseAll();

		Log.d("CoreMgrService", "DeviceManager released");
		super.onDestroy();
    }

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("CoreMgrService", "onStartCommand");
		// Returns ServiceBase's START_STICKY, so the system may recreate this service after
		// killing it.
		return super.onStartCommand(intent, flags, startId);
    }
}
