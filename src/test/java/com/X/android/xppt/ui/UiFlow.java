/*
 * Shared screen steps for tests, taken as a user would. openPlayScreen must come first: it
 * prepares Wi-Fi, the core service and the server URL, then waits until PlayActivity's
 * connectionManager has its service. connectListedPc opens ConnectActivity from the intent the
 * play screen started and waits for the device list. It then clicks row 0 and uses returnTo to
 * hand the result back the way the system would, before resuming the play screen.
 */
package com.X.android.xppt.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.X.android.xppt.AppHarness;
import com.X.android.xppt.R;
import com.X.android.xppt.XpptApp;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/**
 * The steps of the app's screens that several tests take, the way a user takes them.
 */
final class UiFlow {

	private UiFlow() {
	}

	/** The play screen on a phone with Wi-Fi, its service bound. */
	static ActivityController<PlayActivity> openPlayScreen() {
		AppHarness.setWifi(true, true);
		AppHarness.startCoreService();
		XpptApp.getPrefs().edit().putString("Server_Url", "http://127.0.0.1:" + AppHarness.WEB_PORT).commit();
		ActivityController<PlayActivity> play = Robolectric.buildActivity(PlayActivity.class).setup();
		// Binding completes asynchronously, so this polls for up to 5 s.
		AppHarness.waitFor("the service", () -> play.get().connectionManager.getService() != null, 5000);
		return play;
	}

	/** The top-left button of the play screen opens the connect screen, which binds and searches. */
	static ActivityController<ConnectActivity> openConnectScreen(ActivityController<PlayActivity> play) {
		play.get().findViewById(R.id.button_top_left).performClick();
		Intent intent = shadowOf(play.get()).getNextStartedActivity();
		assertEquals(ConnectActivity.class.getName(), intent.getComponent().getClassName());
		// Paused and stopped as the system does when another screen covers it. returnTo later
		// restarts and resumes it in the matching order.
		play.pause().stop();
		return Robolectric.buildActivity(ConnectActivity.class, intent).setup();
	}

	static ListView deviceList(ConnectActivity activity) {
		return ((com.X.android.xppt.view.ListButton) activity.findViewById(R.id.listbutton_device)).getListView();
	}

	/** The name shown on a row of the device list. */
	static Object rowName(ConnectActivity activity, int row) {
		// Each adapter item is a raw Map, and the shown name sits under "DeviceName".
		return ((Map) deviceList(activity).getAdapter().getItem(row)).get("DeviceName");
	}

	static void waitForListedPc(ConnectActivity activity) {
		// The adapter stays null until the list is first filled. The PC counts as listed once
		// exactly two rows appear.
		AppHarness.waitFor("a listed PC", () -> deviceList(activity).getAdapter() != null
				&& deviceList(activity).getAdapter().getCount() == 2, 10000);
	}

	/** Connects the first listed PC and hands the connect screen's result back to the play screen. */
	static void connectListedPc(ActivityController<PlayActivity> play) {
		ActivityController<ConnectActivity> connect = openConnectScreen(play);
		waitForListedPc(connect.get());
		deviceList(connect.get()).performItemClick(null, 0, 0);
		AppHarness.waitFor("the connect screen to finish", () -> connect.get().isFinishing(), 10000);
		returnTo(play, connect);
	}

	/** What the system does when a screen opened for a result finishes. */
	static void returnTo(ActivityController<PlayActivity> play, ActivityController<ConnectActivity> connect) {
		// Delivers the connect screen's result code and data to the play screen, with the connect
		// screen's intent as the request.
		shadowOf(play.get()).receiveResult(connect.getIntent(), shadowOf(connect.get()).getResultCode(),
				shadowOf(connect.get()).getResultIntent());
		// The connect screen is torn down before the play screen resumes, as in the system's
		// order.
		connect.pause().stop().destroy();
		play.restart().resume();
		// The service binds again after the restart, so this waits before the caller goes on.
		AppHarness.waitFor("the play screen's service", () -> play.get().connectionManager.getService() != null, 5000);
	}
}
