/*
 * Adds the connection and wifi handling shared by the connecting screens. Subclasses use one
 * ConnectChannelClient to connect, check status and count online devices. There are three dialog
 * slots: alert, connect progress and wifi confirm. Showing any of those three first closes all of
 * them. Listeners are tied to lifecycle steps: the connection listener lives from onStart to
 * onStop, and the wifi monitor from onResume to onPause. refreshState and updateConnectButton are
 * the hooks subclasses override to redraw after state changes.
 */
package com.X.android.xppt.ui;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.X.android.framework.DeviceEntity;
import com.X.android.framework.core.WifiConnectListener;
import com.X.android.framework.core.client.ConnectChannelClient;
import com.X.android.minisdk.callback.NetworkUtil;
import com.X.android.minisdk.callback.WifiApManager;
import com.X.android.minisdk.database.EntityDao;
import com.X.android.minisdk.dialog.DialogHelper;
import com.X.android.xppt.R;
import com.X.android.xppt.XpptApp;
import com.X.android.framework.core.WifiStateMonitor;
import com.X.android.xppt.activity.TipDialogs;
import com.X.android.xppt.ui.dialog.AppDialog;
import com.X.android.xppt.ui.dialog.PasswordDialog;
import com.X.android.xppt.ui.dialog.StatusDialog;

public class MainActivityBase extends ActivityBase {

	protected ConnectChannelClient connectionManager = new ConnectChannelClient(this);
	private ConnectionStateListener connectionListener = new ConnectionStateListener(this);
	private DialogHelper alertDialog; // 提示弹出框
	private DialogHelper connectDialog; // 连接弹出框
	private DialogHelper confirmDialog; // wifi确认弹出框
	private WifiConnectListener wifiListener = new ApStateListener(this);
	private WifiStateMonitor statusMonitor;

	/** 数据库中已有该设备时更新其密码 */
	static void updateSavedPassword(DeviceEntity device, String password) {
		// Only a device that is already stored gets the new password, both on the object and in
		// its row matched by id. An unknown device is left unchanged.
		EntityDao dbManager = XpptApp.getDbManager();
		DeviceEntity entityWhere = DeviceEntity.createQueryDeviceEntity(device.getId(), null, null, null, null, null, null);
		if (dbManager.find(entityWhere) != null) {
			device.setPassword(password);
			dbManager.update(device, entityWhere);
		}
	}

	/** 检查连接状态 */
	private void checkConnectionState() {
		// With no device reconnecting, only the connect dialog closes.
		if (connectionManager.getReconnectingCount() <= 0) {
			dismissDialog();
		}
	}

	/** 提示需要切换WIFI状态 */
	final void promptConfirmDialog(int mode) {
		// checkNetwork passes 1 when wifi is disabled and 2 when it is enabled but not connected.
		// Mode 3 selects the access-point question. Both button listeners receive the same mode.
		dismissDialogs();
		int msg = 0;
		// 加载提示文字
		if (mode == 1) {
			msg = R.string.wifi_is_disable_msg;
		} else if (mode == 2) {
			msg = R.string.wifi_not_connected_establish_wifiAP_or_not_msg;
		} else if (mode == 3) {
			msg = R.string.establish_wifiAP_or_not_msg;
		} else {
			Log.e("MainActivityBase", "promptConfirmDialog Msg Error");
		}
		WifiApClickListener positiveListener = new WifiApClickListener(this, mode);
		ModeSwitchClickListener negativeListener = new ModeSwitchClickListener(this, mode);
		AppDialog dialog = new AppDialog(this, (String) getResources().getText(msg));
		dialog.setPositiveButton(getResources().getText(R.string.confirm), positiveListener);
		dialog.setNegativeButton(getResources().getText(R.string.cancel), negativeListener);
		dialog.show();
		// The dialog is kept here so a later dismissDialogs call can close it.
		confirmDialog = dialog;
	}

	/** 清空所有Dialog状态 */
	private void dismissDialogs() {
		if (confirmDialog != null) {
			confirmDialog.dismiss();
		}
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		dismissDialog();
	}

	/** 刷新界面显示状态 */
	protected void refreshState() {
		checkConnectionState();
		updateConnectButton();
	}

	/** 显示连接弹出框 */
	protected final void showConnectDialog(int messageId) {
		dismissDialogs();
		connectDialog = new StatusDialog(this, messageId);
		connectDialog.show();
	}

	protected void onConnectResult(DeviceEntity device, int result) {
		// A nonzero result disconnects the device, redraws the online/offline button and shows the
		// server-version alert. A zero result does nothing here and is left to subclasses.
		if (result != 0) {
			connectionManager.disconnect(device);
			updateConnectButton();
			// 显示弹出框
			showAlertDialog(R.string.server_version_low);
		}

	}

	/** 显示提示弹出框 */
	protected final void showAlertDialog(int msg) {
		dismissDialogs();
		alertDialog = TipDialogs.showTipDialog(this, msg);
	}

	/** 输入密码连接设备 */
	protected final void showPasswordDialog(DeviceEntity device) {
		PasswordDialog dialog = new PasswordDialog(this);
		dialog.setTitle(getResources().getText(R.string.reinput_password));
		dialog.setMessage(device.getName());
		dialog.setHint((String) getResources().getText(R.string.psw_hint));
		dialog.setPositiveButton(getResources().getText(R.string.confirm), new DeviceConnectClickListener(this, device, dialog));
		dialog.setNegativeButton(getResources().getText(R.string.cancel), null);
		dialog.show();
	}

	protected void updateConnectButton() {
		Button button;
		// PlayActivity shows the status on its top-left button. Every other screen uses the
		// top-right one, which ConnectActivity labels offline at creation.
		if (this instanceof PlayActivity) {
			button = (Button) findViewById(R.id.button_top_left);
		} else {
			button = (Button) findViewById(R.id.button_top_right);
		}
		// Any online device, even one of several, shows the online icon and text.
		if (connectionManager.getOnlineCount() > 0) {
			button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_online, 0);
			button.setText(R.string.online);
		} else {
			button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_offline, 0);
			button.setText(R.string.offline);
		}
	}

	/** 检查网络状态，供界面操控 */
	protected final boolean checkNetwork() {
		// Returns true when wifi is connected or the phone's own access point is enabled.
		// Otherwise it shows the mode 2 prompt if wifi is on, or mode 1 if it is off, and returns
		// false. For example, wifi enabled but joined to no network, with the hotspot off, gives
		// mode 2.
		if (!NetworkUtil.isWifiConnected(this)) {
			WifiApManager wifiManager = new WifiApManager(this, null);
			boolean isWifiAPEnabled = wifiManager.getWifiApState() == WifiApManager.STATE_ENABLED;
			if (!isWifiAPEnabled) {
				WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				if (wm.isWifiEnabled()) {
					promptConfirmDialog(2);
				} else {
					promptConfirmDialog(1);
				}
				return false;
			}
		}
		return true;
	}

	/** 取消等侍弹出框 */
	protected final void dismissDialog() {
		// Only the connect dialog is closed here. The alert and confirm dialogs stay open.
		if (connectDialog != null && connectDialog.isShowing()) {
			connectDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The monitor is created here so that onResume, which runs after onCreate, finds one to
		// register.
		statusMonitor = new WifiStateMonitor(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregister wifiState and WifiAp listeners
		statusMonitor.unregister();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Register wifiState and WifiAp listeners
		statusMonitor.register(wifiListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Register connection state listener
		connectionManager.registerListener(connectionListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unregister connection state listener
		connectionManager.unregister(connectionListener);
	}

}
