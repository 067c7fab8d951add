/*
 * Runs the remote-control screen. onCreate wires the buttons, the long-press page buttons and the
 * touchpad to helper listeners, which call back into sendInputEvent and switchMode. The device
 * comes back from ConnectActivity through onActivityResult, which also saves its last-active time.
 * Page polling is handler message 1: refreshState starts it once the service is bound, and onStop
 * and onDestroy remove it. pageQueryClient delivers replies to pageListener between onStart and
 * onStop, and swipes are listened for only while the screen is resumed.
 */
package com.X.android.xppt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.X.android.framework.ConnectChannel;
import com.X.android.framework.DeviceEntity;
import com.X.android.framework.core.client.QueryResultClient;
import com.X.android.framework.core.client.QueryResultListener;
import com.X.android.xppt.R;
import com.X.android.xppt.XpptApp;
import com.X.android.xppt.input.InputEvent;
import com.X.android.xppt.input.SeekProcessor;
import com.X.android.xppt.input.SwipeDetector;
import com.X.android.xppt.input.TouchHandler;
import com.X.android.xppt.menu.MenuId;
import com.X.android.xppt.menu.MenuPopulator;
import com.X.android.xppt.update.UpdateChecker;

/**
 * The remote control: page buttons, the touchpad, the play button that switches between explore
 * and draw mode, and the page indicator that polls the PC every second.
 */
public class PlayActivity extends MainActivityBase implements View.OnTouchListener {

	DeviceEntity device; // 当前控制的设备
	int startFlags; // 2: 已提示长按批注
	/**
	 * Field initializers run before onCreate, so these helpers exist before any view is set.
	 */
	SeekProcessor pptController = new SeekProcessor(this, new PlayMessageHandler(this));
	/**
	 * Only message 1 is ever sent or removed on this handler here.
	 */
	Handler handler = new PlayPageHandler(this);
	QueryResultClient pageQueryClient = new QueryResultClient(this); // 页码查询结果
	QueryResultListener pageListener = new PageInfoCallback(this);
	TextView pageIndexView;
	Button preButton;
	Button nextButton;
	/**
	 * Both are created in onCreate, so onTouch and switchMode rely on onCreate having run.
	 */
	private TouchHandler touchHandler;
	private SwipeDetector swipeDetector;

	{
		// The flags are set before this screen's populator reads them, so its menu lists the
		// visible items.
		MenuPopulator.menuFlags = MenuId.GROUP_MAIN;
		menuHelper = new MenuPopulator();
	}

	/** 以一行命令 "<type>:<x>,<y>" 发送输入事件；没有设备时不发送 */
	static void sendInputEvent(PlayActivity activity, InputEvent event) {
		if (activity.device != null) {
			// The trailing newline ends each command line; CoreMgrTest sends the same form,
			// "PptNextPage:0,0\n", through the service.
			activity.connectionManager.sendMessage(activity.device, event.type + ":" + event.x + "," + event.y + "\n");
		}
	}

	/** 切换浏览与批注模式 */
	static void switchMode(PlayActivity activity, boolean explore) {
		// Explore maps to STATUS_PLAYING and touch mode 0, draw to STATUS_GRAFFITI and mode 2; the
		// service is told before the local touch mode changes.
		activity.connectionManager.updateStatus(activity.device, explore ? ConnectChannel.STATUS_PLAYING : ConnectChannel.STATUS_GRAFFITI);
		activity.touchHandler.setMode(explore ? 0 : 2);
	}

	/** 打开连接界面，带上当前设备 */
	final void openConnectActivity() {
		Intent connectIntent = new Intent(this, ConnectActivity.class);
		// With no device yet, the intent carries no extras.
		if (device != null) {
			connectIntent.putExtras(device.extractBundle());
		}
		startActivityForResult(connectIntent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any OK result with data replaces the device; any other
		// result code keeps the current one.
		if (resultCode == RESULT_OK && data != null) {
			device = DeviceEntity.createFromBundle(data.getExtras());
			device.setLastActiveTime(System.currentTimeMillis());
			// Every argument but the time is null and the query carries only the id, so by
			// EntityMapping's null-means-unset rule only the last-active time of rows with this id
			// is meant to change.
			XpptApp.getDbManager().update(
					DeviceEntity.createUpdateDeviceEntity(null, null, null, null, null, null, device.getLastActiveTime()),
					DeviceEntity.createQueryDeviceEntity(device.getId(), null, null, null, null, null, null));
		}
	}

	@Override
	protected void refreshState() {
		super.refreshState();
		// The service is bound again: page polling starts for the device handed back.
		if (device != null) {
			// Removing before sending keeps a single poll queued when refreshState runs more than
			// once.
			handler.removeMessages(1);
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onConnectResult(DeviceEntity device, int result) {
		super.onConnectResult(device, result);
		// A login and version check that end after the "connected" event, as on a reconnect,
		// turn the label online here.
		if (result == 0) {
			updateConnectButton();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The return value tells Android whether the touchpad consumed the event; if it is false
		// for a down event, the rest of that gesture is not delivered here.
		return touchHandler.handleTouch(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_layout);
		((TextView) findViewById(R.id.text_top_title)).setText(R.string.app_name);
		((Button) findViewById(R.id.button_top_right)).setText(R.string.share);
		pageIndexView = (TextView) findViewById(R.id.text_page_index);
		preButton = (Button) findViewById(R.id.button_pre_page);
		nextButton = (Button) findViewById(R.id.button_next_page);

		View.OnClickListener clickListener = new PlayControlClickListener(this);
		// All five buttons share one listener, which must tell them apart by view id.
		int[] buttonIds = { R.id.button_top_left, R.id.button_top_right, R.id.button_pre_page, R.id.button_play, R.id.button_next_page };
		for (int buttonId : buttonIds) {
			findViewById(buttonId).setOnClickListener(clickListener);
		}
		// Only the page buttons get long-press handling.
		View.OnLongClickListener longClickListener = new PageLongClickListener(this);
		preButton.setOnLongClickListener(longClickListener);
		nextButton.setOnLongClickListener(longClickListener);

		touchHandler = new TouchHandler(this);
		touchHandler.setListener(new PlayEventListener(this));
		findViewById(R.id.touch_pad).setOnTouchListener(this);
		swipeDetector = new SwipeDetector(this);
		// onCreate runs again whenever the activity is recreated, so the update check runs each
		// time too.
		UpdateChecker.checkUpdate();
	}

	@Override
	protected void onDestroy() {
		// The poll is removed before super.onDestroy, so no queued message runs against a
		// destroyed screen.
		handler.removeMessages(1);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Page replies reach the indicator while the screen is started.
		pageQueryClient.registerListener(pageListener);
	}

	@Override
	protected void onStop() {
		// The service is unbound on stop, and a late page reply queues no poll; refreshState
		// starts polling again when it binds.
		pageQueryClient.unregisterListener();
		handler.removeMessages(1);
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Cleared on pause and replaced with a fresh adapter on resume, so swipes act only while
		// the screen is in the foreground.
		swipeDetector.setSwipeListener(null);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		swipeDetector.setSwipeListener(new PlayEventAdapter(this));
	}
}
