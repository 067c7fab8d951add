/*
 * Runs the connect screen against a PcServer on the app's default device port, with the core
 * service and Wi-Fi faked by AppHarness. Each test starts the PC it needs, then waits in real time
 * for the search or for a dialog. It answers dialogs by typing into the entry and clicking a
 * button. Saved devices are read back through XpptApp's database with an entity that sets only the
 * id. tearDown destroys the service and stops the PC so the next test starts free.
 */
package com.X.android.xppt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.X.android.framework.DeviceEntity;
import com.X.android.xppt.AppHarness;
import com.X.android.xppt.R;
import com.X.android.xppt.XpptApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pc.PcServer;

/** Search, connect, manual connect and the Wi-Fi prompts. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	private PcServer pc;

	private void startPc(String password, int version) throws Exception {
		pc = new PcServer(AppHarness.PC_PORT, password, 20, version);
		pc.start();
	}

	@After
	public void tearDown() {
		AppHarness.stopCoreService();
		if (pc != null) {
			pc.stop();
		}
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static DeviceEntity saved(String id) {
		return (DeviceEntity) XpptApp.getDbManager().find(DeviceEntity.createQueryDeviceEntity(id, null, null, null, null, null, null));
	}

	/** Types into the latest dialog's entry and presses one of its buttons. */
	private static void answerDialog(String typed, int buttonId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (typed != null) {
			((EditText) ((ViewGroup) dialog.findViewById(R.id.contentLayout)).getChildAt(0)).setText(typed);
		}
		((Button) dialog.findViewById(buttonId)).performClick();
	}

	private static void waitForDialog(int textId) {
		// Looks only at the latest dialog, and only while it is showing, so a dialog that opened
		// and closed before the wait does not count.
		AppHarness.waitFor("a dialog saying " + text(textId), () -> AppHarness.dialogText().contains(text(textId)), 15000);
	}

	private ActivityController<ConnectActivity> openConnectScreen() {
		AppHarness.startCoreService();
		// The service is registered before the activity is built, so any bind the activity makes
		// finds the binder.
		return Robolectric.buildActivity(ConnectActivity.class).setup();
	}

	@Test
	public void searchListsTheFoundPcAndAManualRowAndSavesItWithTheDefaultPassword() throws Exception {
		startPc("888", 1);
		AppHarness.setWifi(true, true);
		ConnectActivity connect = openConnectScreen().get();
		UiFlow.waitForListedPc(connect);
		assertEquals("Slide PC", UiFlow.rowName(connect, 0));
		assertEquals(text(R.string.manuallyconnect), UiFlow.rowName(connect, 1));
		// The found PC is saved at once, under the id formed from PC- and the port, with password
		// 888.
		assertEquals("888", saved("PC-" + AppHarness.PC_PORT).getPassword());

		// The list button starts a new search. Its animation must start and stop again, and the
		// list then holds the PC and the manual row, two rows in all, with no duplicate.
		AppHarness.waitFor("the search to end", () -> !connect.loadingAnimation.isRunning(), 10000);
		((com.X.android.xppt.view.ListButton) connect.findViewById(R.id.listbutton_device)).getButton().performClick();
		AppHarness.waitFor("the loading animation", () -> connect.loadingAnimation.isRunning(), 5000);
		AppHarness.waitFor("the search to end", () -> !connect.loadingAnimation.isRunning(), 10000);
		assertEquals(2, UiFlow.deviceList(connect).getAdapter().getCount());
	}

	@Test
	public void devicesSortMostRecentFirst() {
		List devices = new ArrayList();
		// Times 5, 30 and 0 sort to 30, 5, 0, so the largest last active time comes first. The
		// comparator is built with a null argument.
		for (long time : new long[] { 5L, 30L, 0L }) {
			devices.add(DeviceEntity.createQueryDeviceEntity(String.valueOf(time), null, null, "h", null, null, time));
		}
		Collections.sort(devices, new DeviceTimeComparator(null));
		assertEquals(Arrays.asList(30L, 5L, 0L), Arrays.asList(((DeviceEntity) devices.get(0)).getLastActiveTime(),
				((DeviceEntity) devices.get(1)).getLastActiveTime(), ((DeviceEntity) devices.get(2)).getLastActiveTime()));
	}

	@Test
	public void connectingAListedPcHandsItBackToThePlayScreenOnline() throws Exception {
		startPc("888", 1);
		ActivityController<PlayActivity> play = UiFlow.openPlayScreen();
		UiFlow.connectListedPc(play);
		// The chosen PC is handed back to the play screen, whose device now carries the PcServer's
		// local host.
		assertEquals("127.0.0.1", play.get().device.getHost());
		AppHarness.waitFor("the online label", () -> text(R.string.online)
				.equals(((Button) play.get().findViewById(R.id.button_top_left)).getText().toString()), 5000);
		// Connecting stamps a nonzero last active time on the saved row.
		assertTrue(saved(play.get().device.getId()).getLastActiveTime() > 0);

		// The PC in use, tapped again, is handed back as it is.
		ActivityController<ConnectActivity> again = UiFlow.openConnectScreen(play);
		UiFlow.waitForListedPc(again.get());
		// isFinishing is checked straight after the click with no wait, so the hand-back must
		// happen synchronously.
		UiFlow.deviceList(again.get()).performItemClick(null, 0, 0);
		assertTrue(again.get().isFinishing());
		UiFlow.returnTo(play, again);
		assertEquals(text(R.string.online), ((Button) play.get().findViewById(R.id.button_top_left)).getText().toString());
	}

	@Test
	public void aWrongPasswordAsksAgainAndSavesTheNewOne() throws Exception {
		startPc("secret", 1);
		AppHarness.setWifi(true, true);
		ConnectActivity connect = openConnectScreen().get();
		UiFlow.waitForListedPc(connect);
		UiFlow.deviceList(connect).performItemClick(null, 0, 0);
		// The PC was started with the password secret, so the first attempt fails and the screen
		// asks for the password.
		waitForDialog(R.string.reinput_password);
		// Cancelled, the channel stays open: a tap asks for the password again.
		answerDialog(null, R.id.negativeButton);
		UiFlow.deviceList(connect).performItemClick(null, 0, 0);
		waitForDialog(R.string.reinput_password);
		answerDialog("secret", R.id.positiveButton);
		AppHarness.waitFor("the connect screen to finish", connect::isFinishing, 10000);
		// The password that was accepted replaces the saved one.
		assertEquals("secret", saved("PC-" + AppHarness.PC_PORT).getPassword());
	}

	@Test
	public void aTooOldPcIsReportedAndDisconnected() throws Exception {
		// A PC with version 0 is the too-old case.
		startPc("888", 0);
		AppHarness.setWifi(true, true);
		ConnectActivity connect = openConnectScreen().get();
		UiFlow.waitForListedPc(connect);
		DeviceEntity pcDevice = (DeviceEntity) connect.deviceList.get(0);
		UiFlow.deviceList(connect).performItemClick(null, 0, 0);
		waitForDialog(R.string.server_version_low);
		// The screen stays open, and the device status reads 1 after the version dialog.
		assertFalse(connect.isFinishing());
		assertEquals(1, connect.connectionManager.getDeviceStatus(pcDevice));
	}

	@Test
	public void aFailedConnectShowsAnAlert() throws Exception {
		startPc("888", 1);
		AppHarness.setWifi(true, true);
		ConnectActivity connect = openConnectScreen().get();
		UiFlow.waitForListedPc(connect);
		// The PC stops after it was listed, so the row still shows but the tap's connect fails.
		pc.stop();
		UiFlow.deviceList(connect).performItemClick(null, 0, 0);
		waitForDialog(R.string.connect_fail);
		assertFalse(connect.isFinishing());
	}

	@Test
	public void manualConnectTakesAValidAddressAndRefusesAnInvalidOne() throws Exception {
		startPc("888", 1);
		AppHarness.setWifi(true, true);
		ConnectActivity connect = openConnectScreen().get();
		ListView list = UiFlow.deviceList(connect);
		// The manual row is always last, so its index is read once the adapter exists, whether or
		// not the search has found the PC yet.
		AppHarness.waitFor("the manual row", () -> list.getAdapter() != null, 5000);
		int manualRow = list.getAdapter().getCount() - 1;

		list.performItemClick(null, manualRow, manualRow);
		answerDialog("256.1.1.1", R.id.positiveButton);
		// An octet over 255 is refused with the invalid-address dialog, and the screen stays open
		// for the second try.
		waitForDialog(R.string.invalid_ip);

		list.performItemClick(null, manualRow, manualRow);
		answerDialog("127.0.0.1", R.id.positiveButton);
		AppHarness.waitFor("the connect screen to finish", connect::isFinishing, 10000);
		// A manual address is handed back with the typed host as both the Host and the Name
		// extras.
		assertEquals("127.0.0.1", org.robolectric.Shadows.shadowOf(connect).getResultIntent().getStringExtra("Host"));
		assertEquals("127.0.0.1", org.robolectric.Shadows.shadowOf(connect).getResultIntent().getStringExtra("Name"));
	}

	@Test
	public void wifiOffIsTurnedOnAndAwaited() throws Exception {
		startPc("888", 1);
		AppHarness.setWifi(false, false);
		ConnectActivity connect = openConnectScreen().get();
		waitForDialog(R.string.wifi_is_disable_msg);
		answerDialog(null, R.id.positiveButton);
		waitForDialog(R.string.openning_wifi_wait);
		AppHarness.setWifi(true, true);
		AppHarness.pass(500);
		UiFlow.waitForListedPc(connect);
	}

	@Test
	public void wifiThatDoesNotConnectIn30SecondsOffersAHotspot() {
		AppHarness.setWifi(false, false);
		openConnectScreen();
		waitForDialog(R.string.wifi_is_disable_msg);
		answerDialog(null, R.id.positiveButton);
		waitForDialog(R.string.openning_wifi_wait);
		// After 29 s the wait dialog is still up, and by 30 s the hotspot offer replaces it. The
		// timeout therefore falls in that last second of looper time.
		AppHarness.pass(29000);
		assertTrue(AppHarness.dialogText().contains(text(R.string.openning_wifi_wait)));
		AppHarness.pass(1000);
		waitForDialog(R.string.wifi_not_connected_establish_wifiAP_or_not_msg);
	}

	@Test
	public void wifiOnButNotConnectedTriesAHotspot() {
		AppHarness.setWifi(true, false);
		openConnectScreen();
		waitForDialog(R.string.wifi_not_connected_establish_wifiAP_or_not_msg);
		answerDialog(null, R.id.positiveButton);
		// The hotspot wait dialog may already be gone, so dialogShown is used rather than
		// dialogText.
		assertTrue(AppHarness.dialogShown(text(R.string.openning_wifiap_wait)));
		// This SDK's WifiManager has no setWifiApEnabled, so the hotspot cannot be set up.
		AppHarness.waitFor("the hotspot's failure", () -> AppHarness.dialogText().contains(text(R.string.establish_ap_failed)), 20000);
	}

	@Test
	public void cancellingWifiOffAsksAboutAHotspot() {
		AppHarness.setWifi(false, false);
		openConnectScreen();
		waitForDialog(R.string.wifi_is_disable_msg);
		// Declining to turn Wi-Fi on goes straight to the hotspot question.
		answerDialog(null, R.id.negativeButton);
		waitForDialog(R.string.establish_wifiAP_or_not_msg);
	}
}
