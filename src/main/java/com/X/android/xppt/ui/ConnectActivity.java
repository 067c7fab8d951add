/*
 * Lists the devices found by a background search so the user can pick one, then hands the
 * connected device back to the caller. Search results are merged with their stored database
 * records for last active time and password, sorted, and shown in a ListButton, with an extra
 * manual-connect row at the end. Connecting goes through the inherited connectionManager. A zero
 * result sets RESULT_OK with the device bundle and finishes. The device listener is registered on
 * resume and dropped on pause, and the base-class hooks refreshState and updateConnectButton
 * trigger new searches and list rebuilds.
 */
package com.X.android.xppt.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.X.android.framework.ConnectChannel;
import com.X.android.framework.DeviceEntity;
import com.X.android.framework.core.client.DeviceSearchClient;
import com.X.android.minisdk.database.EntityDao;
import com.X.android.xppt.R;
import com.X.android.xppt.XpptApp;
import com.X.android.xppt.ui.dialog.InputDialog;
import com.X.android.xppt.view.ListButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ConnectActivity extends MainActivityBase {

	private ListButton deviceListButton; // 设备列表按钮
	/**
	 * This device comes from the launching Intent extras. While it is not disconnected, it is put
	 * at the top of the list even if the search has not found it.
	 */
	private DeviceEntity intentDevice; // Intent 传入的设备
	List deviceList; // 存放设备列表
	DeviceSearchClient deviceManager = new DeviceSearchClient(this);
	AnimationDrawable loadingAnimation; // 启动等待动画
	private ConnectCallback deviceListener = new ConnectCallback(this);
	private AdapterView.OnItemClickListener itemClickListener = new DeviceItemClickListener(this);
	private View.OnClickListener buttonClickListener = new RefreshClickListener(this);

	/** 从数据库读取设备保存的密码 */
	static void loadSavedPassword(DeviceEntity device) {
		// The query matches on id alone. When no stored row exists, the device keeps the password
		// it already carried.
		EntityDao dbManager = XpptApp.getDbManager();
		DeviceEntity deviceDB = (DeviceEntity) dbManager.find(DeviceEntity.createQueryDeviceEntity(device.getId(),
				null, null, null, null, null, null));
		if (deviceDB != null) {
			device.setPassword(deviceDB.getPassword());
		}
	}

	/** 弹出手动连接输入框 */
	static void showManualConnectDialog(ConnectActivity activity) {
		InputDialog dialog = new InputDialog(activity);
		dialog.setTitle(activity.getResources().getText(R.string.manuallyconnect));
		dialog.setPositiveButton(activity.getResources().getText(R.string.confirm), new ManualConnectClickListener(activity, dialog));
		dialog.setNegativeButton(activity.getResources().getText(R.string.cancel), null);
		dialog.show();
	}

	/** 以保存的密码连接设备，并显示连接弹出框 */
	static void connectDevice(ConnectActivity activity, DeviceEntity device) {
		// The saved password is copied in first, so the connect call receives a device that
		// already carries it.
		loadSavedPassword(device);
		activity.connectionManager.connect(device);
		activity.showConnectDialog(R.string.connecting_wait);
	}

	/** 将数据库中没有的设备以默认密码保存 */
	static void saveNewDevices(ConnectActivity activity) {
		List list = activity.deviceManager.getDevices();
		EntityDao dbManager = XpptApp.getDbManager();
		for (int i = 0; i < list.size(); i++) {
			DeviceEntity device = (DeviceEntity) list.get(i);
			// Only ids with no stored row are inserted, each with the default password. Existing
			// rows, including any password the user saved, are left as they are.
			if (dbManager.find(DeviceEntity.createQueryDeviceEntity(device.getId(), null, null, null, null, null, null)) == null) {
				device.setPassword(DeviceEntity.DEFAULT_PASSWORD);
				dbManager.insert(device);
			}
		}
	}

	/** 列出设备列表 */
	@SuppressWarnings("deprecation")
	final void refreshDeviceList() {

		// 设置设备列表
		deviceList = deviceManager.getDevices();
		// Each device gets the last active time from its stored row, so the sort below sees stored
		// times. Devices never saved keep the value the search gave them.
		for (int i = 0; i < deviceList.size(); i++) {
			DeviceEntity device = (DeviceEntity) deviceList.get(i);
			DeviceEntity entityWhere = DeviceEntity.createQueryDeviceEntity(device.getId(), null, null, null, null, null, null);
			DeviceEntity deviceDB = (DeviceEntity) XpptApp.getDbManager().find(entityWhere);
			if (deviceDB != null) {
				device.setLastActiveTime(deviceDB.getLastActiveTime());
			}
		}
		
		Collections.sort(deviceList, new DeviceTimeComparator(this));

		/** 重新构造设备列表 */
		List list = deviceList;
		/** 检查是否包含指定设备 */
		if (intentDevice != null && connectionManager.getService() != null) {
			int deviceStatus = connectionManager.getDeviceStatus(intentDevice);
			// The list is the same object as deviceList, so the insert also changes that field. A
			// disconnected device is not added.
			if (deviceStatus != ConnectChannel.STATUS_DISCONNECT) {
				if (!list.contains(intentDevice)) {
					list.add(0, intentDevice);
				}
			}
		}

		// The click listener stays detached until the new adapter has been set at the end of this
		// method.
		deviceListButton.getListView().setOnItemClickListener(null);
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		/** 列出新设备列表 */
		for (int i = 0; i <= list.size(); i++) {

			// The loop runs one past the end to add the manual-connect row. With two devices, rows
			// 0 and 1 show them and row 2 is the manual entry, which always has the forward arrow.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("DeviceIcon", R.drawable.image_pc);

			if (i < list.size()) {
				map.put("DeviceName", ((DeviceEntity) list.get(i)).getName());
				int deviceStatus = connectionManager.getDeviceStatus((DeviceEntity) list.get(i));
				// A logged-in device shows the wifi icon. Every lower status shows the forward
				// arrow.
				if (deviceStatus >= ConnectChannel.STATUS_LOGIN) {
					map.put("ForwardIcon", R.drawable.image_wifi);
				} else {
					map.put("ForwardIcon", R.drawable.image_forward_xml);
				}
			} else {
				map.put("DeviceName", getResources().getString(R.string.manuallyconnect));
				map.put("ForwardIcon", R.drawable.image_forward_xml);
			}
			listItem.add(map);
		}
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem, R.layout.device_list_item_layout, new String[] { "DeviceIcon", "DeviceName", "ForwardIcon" },
				new int[] { R.id.image_device, R.id.text_device_name, R.id.image_device_state });
		deviceListButton.setAdapter(listItemAdapter);
		deviceListButton.getListView().setOnItemClickListener(itemClickListener);
	}

	@Override
	protected final void refreshState() {
		super.refreshState();
		try {
			// A search runs only when the search service is bound and reports wifi connect state
			// 0. A RemoteException is only logged.
			if (deviceManager.getService() != null && deviceManager.getService().getWifiConnectState() == 0) {
				searchDevices();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void onConnectResult(DeviceEntity device, int result) {
		super.onConnectResult(device, result);
		// A nonzero result was already handled by the base class. A zero result returns the device
		// to the caller as RESULT_OK extras and closes this screen.
		if (result == 0) {
			Intent playIntent = new Intent(ConnectActivity.this, PlayActivity.class);
			playIntent.putExtras(device.extractBundle());
			setResult(RESULT_OK, playIntent);
			finish();
		}

	}

	/** 检查网络并搜索设备 */
	public final void searchDevices() {
		if (checkNetwork()) {
			refreshDeviceList();
			// A search starts when no devices are known yet or no device came in the Intent. With
			// an Intent device and a non-empty list, the current list is kept.
			if (deviceManager.getDevices().size() == 0 || intentDevice == null) {
				deviceManager.startSearch();
			}
			// The spinner starts only while a search is running. When checkNetwork returns false,
			// all of this is skipped after it has shown its wifi prompt.
			if (deviceManager.isSearching()) {
				loadingAnimation.start();
			}

		}
	}

	@Override
	protected final void updateConnectButton() {
		super.updateConnectButton();
		// The list is rebuilt only once the search service is bound, because refreshDeviceList
		// reads deviceManager.getDevices.
		if (deviceManager.getService() != null) {
			refreshDeviceList();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.connection_layout);
		// 获取intent 传入的设备
		intentDevice = DeviceEntity.createFromBundle(getIntent().getExtras());
		deviceListButton = (ListButton) findViewById(R.id.listbutton_device);

		deviceListButton.getButton().setOnClickListener(buttonClickListener);
		Button refreshButton = deviceListButton.getButton();
		refreshButton.setBackgroundResource(R.drawable.button_bottom_bg_xml);

		loadingAnimation = (AnimationDrawable) getResources().getDrawable(R.anim.anim_loading_xml);
		refreshButton.setGravity(Gravity.CENTER);
		// Horizontal padding is 80dp on each side, converted to pixels with the app display
		// metrics.
		refreshButton.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, XpptApp.displayMetrics),
				0,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, XpptApp.displayMetrics),
				0);
		refreshButton.setText(R.string.refresh);
		refreshButton.setTextSize(20);

		// setCompoundDrawables draws using the drawable's own bounds, so the spinner needs this
		// 25dp square or it would have zero size.
		loadingAnimation.setBounds(0,
				0,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, XpptApp.displayMetrics),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, XpptApp.displayMetrics));
		refreshButton.setCompoundDrawables(loadingAnimation, null, null, null);
		
		((TextView)this.findViewById(R.id.text_top_title)).setText(R.string.connect);
		((Button) findViewById(R.id.button_top_right)).setText(R.string.offline);
		((Button) findViewById(R.id.button_top_left)).setText(R.string._return);
		((Button) findViewById(R.id.button_top_left)).setCompoundDrawablePadding(0);
		((Button) findViewById(R.id.button_top_left)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_back, 0, 0, 0);
		findViewById(R.id.button_top_left).setOnClickListener(new CloseClickListener(this));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);

	}

	@Override
	protected void onPause() {
		// The item listener is detached before the device listener is unregistered, and the next
		// refreshDeviceList sets it again.
		deviceListButton.getListView().setOnItemClickListener(null);
		// Unregister device listener
		deviceManager.unregister(deviceListener);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		deviceManager.registerListener(deviceListener);
	}

}
