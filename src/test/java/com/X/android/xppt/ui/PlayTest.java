/*
 * Tests the play screen against a PcServer started fresh before each test with password 888,
 * reached through UiFlow's open and connect helpers. Most checks wait in real time for the PC to
 * log a command line such as PptNextPage:0,0. The app's own timers, though, are moved with
 * AppHarness.pass. The play field keeps the activity controller so tests can pause, stop, restart
 * and resume the screen. tearDown destroys the service and stops the PC.
 */
package com.X.android.xppt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.Button;

import com.X.android.framework.DeviceEntity;
import com.X.android.xppt.AppHarness;
import com.X.android.xppt.R;
import com.X.android.xppt.XpptApp;
import com.X.android.xppt.menu.MenuId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import pc.PcServer;

/** The play screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	private PcServer pc;
	private ActivityController<PlayActivity> play;

	@Before
	public void setUp() throws Exception {
		pc = new PcServer(AppHarness.PC_PORT, "888", 20, 1);
		pc.start();
	}

	@After
	public void tearDown() {
		AppHarness.stopCoreService();
		pc.stop();
	}

	private PlayActivity connectedPlayScreen() {
		play = UiFlow.openPlayScreen();
		UiFlow.connectListedPc(play);
		return play.get();
	}

	private void waitForLine(String line) {
		// The PC is asked with a zero wait and polled through AppHarness.waitFor, so the main
		// looper keeps running between checks.
		AppHarness.waitFor("the PC to get " + line, () -> pc.waitFor(line, 0), 10000);
	}

	/** A finger on the touchpad at (x, y) of the pad, delivered through the activity's window. */
	private static void touch(PlayActivity activity, int action, float x, float y) {
		int[] pad = new int[2];
		// Coordinates are offset by the pad's place in the window because the event goes through
		// the activity's dispatchTouchEvent, not straight to the pad.
		activity.findViewById(R.id.touch_pad).getLocationInWindow(pad);
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pad[0] + x, pad[1] + y, 0));
	}

	/** Page requests that reach the PC while the clock moves on a second at a time. */
	private int pagePollsIn(PlayActivity activity, int seconds) throws InterruptedException {
		// The 200 ms real-time sleeps let requests already sent reach the PC before each count is
		// taken.
		Thread.sleep(200);
		AppHarness.pass(0);
		int before = pc.count("PptCurPage:0,0");
		for (int i = 0; i < seconds; i++) {
			AppHarness.pass(1000);
			// Before the clock moves again, each second waits for the next poll message, what 1,
			// to be queued, so no pass skips a poll.
			AppHarness.waitFor("the next poll", () -> activity.handler.hasMessages(1), 5000);
		}
		Thread.sleep(200);
		return pc.count("PptCurPage:0,0") - before;
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void buttonsTouchpadAndDrawModeReachThePc() {
		PlayActivity activity = connectedPlayScreen();
		activity.findViewById(R.id.button_next_page).performClick();
		waitForLine("PptNextPage:0,0");
		// A page button vibrates for 50 ms.
		assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		activity.findViewById(R.id.button_pre_page).performClick();
		waitForLine("PptPrevPage:0,0");

		touch(activity, MotionEvent.ACTION_DOWN, 100, 100);
		touch(activity, MotionEvent.ACTION_MOVE, 130, 140);
		touch(activity, MotionEvent.ACTION_UP, 130, 140);
		// Down at (100,100) and up after moving to (130,140) sends the difference 30,40 as one
		// mouse move.
		waitForLine("MouseMove:30,40");
		touch(activity, MotionEvent.ACTION_DOWN, 50, 50);
		touch(activity, MotionEvent.ACTION_UP, 50, 50);
		// A lone tap becomes a left click only after 400 ms pass with no second tap. Two taps 100
		// ms apart become one double click instead.
		AppHarness.pass(400);
		waitForLine("MouseLeftClick:0,0");
		touch(activity, MotionEvent.ACTION_DOWN, 50, 50);
		touch(activity, MotionEvent.ACTION_UP, 50, 50);
		AppHarness.pass(100);
		touch(activity, MotionEvent.ACTION_DOWN, 50, 50);
		touch(activity, MotionEvent.ACTION_UP, 50, 50);
		waitForLine("MouseDoubleClick:0,0");

		activity.findViewById(R.id.button_play).performClick();
		waitForLine("PptPreDraw:0,0");
		assertEquals(text(R.string.long_pressed_to_draw), ShadowToast.getTextOfLatestToast());
		// After one hint, the stored count is 4.
		assertEquals(4, XpptApp.getPrefs().getInt("Long_Pressed_To_Draw_Count", 5));
		touch(activity, MotionEvent.ACTION_DOWN, 10, 10);
		// Holding for 1000 ms of looper time turns the press into a draw down.
		AppHarness.pass(1000);
		waitForLine("PptDrawDown:0,0");
		touch(activity, MotionEvent.ACTION_MOVE, 60, 10);
		touch(activity, MotionEvent.ACTION_MOVE, 70, 10);
		touch(activity, MotionEvent.ACTION_UP, 70, 10);
		// The 10-pixel step from 60 to 70 must reach the PC as MouseMove:10,0, and the draw up
		// must follow.
		waitForLine("MouseMove:10,0");
		waitForLine("PptDrawUp:0,0");

		activity.findViewById(R.id.button_play).performClick();
		waitForLine("PptExplorer:0,0");
		activity.findViewById(R.id.button_play).performClick();
		// The third press of play returns to draw mode, shown by device status 4.
		AppHarness.waitFor("draw mode again", () -> activity.connectionManager.getDeviceStatus(activity.device) == 4, 5000);
		// The hint is shown once per screen.
		assertEquals(4, XpptApp.getPrefs().getInt("Long_Pressed_To_Draw_Count", 5));
	}

	@Test
	public void theDrawHintShowsAtMostFiveTimes() {
		// With the count at 0 no hint is left, so no toast appears.
		XpptApp.getPrefs().edit().putInt("Long_Pressed_To_Draw_Count", 0).commit();
		PlayActivity activity = connectedPlayScreen();
		activity.findViewById(R.id.button_play).performClick();
		waitForLine("PptPreDraw:0,0");
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePageIndicatorShowsThePcsPageEverySecond() throws InterruptedException {
		PlayActivity activity = connectedPlayScreen();
		AppHarness.waitFor("1/20", () -> "1/20".equals(activity.pageIndexView.getText().toString()), 10000);
		activity.findViewById(R.id.button_next_page).performClick();
		waitForLine("PptNextPage:0,0");
		AppHarness.pass(1000);
		AppHarness.waitFor("2/20", () -> "2/20".equals(activity.pageIndexView.getText().toString()), 10000);

		// Hidden just after a poll went out, the screen unbinds; the poll's late answer queues
		// no further poll. Shown again, it polls again.
		pc.setAnswerDelay(300);
		// The answer delay is already 300 ms here, so the screen stops while this poll's reply is
		// still on its way.
		int polls = pc.count("PptCurPage:0,0");
		AppHarness.pass(1000);
		AppHarness.waitFor("the poll", () -> pc.count("PptCurPage:0,0") > polls, 5000);
		play.pause().stop();
		// The 600 ms of real time let the late reply arrive after the stop. The 2000 ms of looper
		// time that follow must then bring no new poll.
		Thread.sleep(600);
		AppHarness.pass(2000);
		assertEquals(polls + 1, pc.count("PptCurPage:0,0"));
		pc.setAnswerDelay(0);
		play.restart().resume();
		// The poll message must be queued again before the click, so the following second's poll
		// reports page 3.
		AppHarness.waitFor("the next poll", () -> activity.handler.hasMessages(1), 5000);
		activity.findViewById(R.id.button_next_page).performClick();
		AppHarness.waitFor("the PC on page 3", () -> pc.page() == 3, 5000);
		AppHarness.pass(1000);
		AppHarness.waitFor("3/20", () -> "3/20".equals(activity.pageIndexView.getText().toString()), 10000);
	}

	@Test
	public void aLongPressSeeksAndTheReleaseJumps() throws InterruptedException {
		PlayActivity activity = connectedPlayScreen();
		AppHarness.waitFor("1/20", () -> "1/20".equals(activity.pageIndexView.getText().toString()), 10000);
		// setPressed(true) stands for the finger staying down, and the seek keeps stepping while
		// it holds.
		activity.nextButton.setPressed(true);
		activity.nextButton.performLongClick();
		AppHarness.waitFor("2/20", () -> "2/20".equals(activity.pageIndexView.getText().toString()), 10000);
		AppHarness.pass(250);
		AppHarness.pass(250);
		// Two 250 ms ticks after page 2 give page 4, one page per tick.
		assertEquals("4/20", activity.pageIndexView.getText().toString());
		activity.nextButton.setPressed(false);
		// The release is seen on the next tick, which sends a single go-to for page 4 rather than
		// one request per page.
		AppHarness.pass(250);
		waitForLine("PptGotoPage:4,0");
		AppHarness.waitFor("the PC on page 4", () -> pc.page() == 4, 5000);
		// One poll a second goes on after the seek.
		pagePollsIn(activity, 1);
		assertEquals(3, pagePollsIn(activity, 3));
	}

	@Test
	public void aDropIsReconnectedOnceThenReportedOffline() {
		PlayActivity activity = connectedPlayScreen();
		Button label = (Button) activity.findViewById(R.id.button_top_left);
		AppHarness.waitFor("online", () -> text(R.string.online).equals(label.getText().toString()), 5000);
		// 5000 ms of looper time brings a heartbeat to the PC.
		AppHarness.pass(5000);
		waitForLine("Heartbeat:");

		// A PC that answers late: the login and version check end after the "connected" event.
		pc.setAnswerDelay(150);
		pc.dropClients();
		// The reconnect has to both show its wait dialog and reach device status 3.
		AppHarness.waitFor("the reconnect", () -> AppHarness.dialogShown(text(R.string.reconnecting_wait))
				&& activity.connectionManager.getDeviceStatus(activity.device) == 3, 10000);
		AppHarness.waitFor("online again", () -> text(R.string.online).equals(label.getText().toString()), 5000);

		pc.stop();
		AppHarness.waitFor("the connect failure", () -> AppHarness.dialogText().contains(text(R.string.connect_fail)), 10000);
		// With the PC gone, the one reconnect fails. The failure dialog follows the reconnect
		// dialog, the label reads offline, and the status is back to 1.
		assertTrue(AppHarness.dialogShown(text(R.string.reconnecting_wait)));
		assertEquals(text(R.string.offline), label.getText().toString());
		assertEquals(1, activity.connectionManager.getDeviceStatus(activity.device));
	}

	@Test
	public void theExitItemAsksThenEndsTheApp() {
		play = UiFlow.openPlayScreen();
		RoboMenu menu = new RoboMenu(play.get());
		play.get().onCreateOptionsMenu(menu);
		// The menu has five items. ABOUT is handled but opens no exit dialog.
		assertEquals(5, menu.size());
		assertTrue(play.get().onOptionsItemSelected(menu.findItem(MenuId.ABOUT.getItemId())));
		assertFalse(AppHarness.dialogText().contains(text(R.string.exit_app_titile)));

		play.get().onOptionsItemSelected(menu.findItem(MenuId.EXIT.getItemId()));
		assertTrue(AppHarness.dialogText().contains(text(R.string.exit_app_titile)));
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(play.get().isFinishing());
		assertEquals("com.X.android.framework.core.services.CoreMgrService",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// The process is killed only after a delay, and 500 ms of looper time is enough for it.
		AppHarness.pass(500);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void theShakeDetectorListensWhileThePlayScreenShows() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		play = UiFlow.openPlayScreen();
		// One accelerometer listener is registered while the screen shows, and none remains after
		// pause.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		play.pause();
		assertEquals(0, shadowOf(sensors).getListeners().size());
	}
}
