/*
 * Walks the app's start path in one JUnit test and prints what each screen shows. It sets the
 * server address preference, reports which service XpptApp started and then creates that service
 * itself, turns Wi-Fi on, and opens the launch activity. From there it waits out the splash,
 * follows the guide into the play screen, and connects through the connect screen before
 * returning. Each activity is built from the intent the previous one started, so the steps keep
 * the app's own navigation order.
 */
package com.X.android.xppt.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.X.android.xppt.AppHarness;
import com.X.android.xppt.XpptApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command of the README: runs the app as Android would, in Robolectric, and prints what
 * each screen shows. It plays the system's part and no more: the service that XpptApp starts, the
 * phone's Wi-Fi, the launcher intent, the time that the splash takes, and each screen that the app
 * opens. It needs the PC stand-in and the web stand-in running (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	private static void show(String step, Activity activity) {
		// The dialog text is appended so a prompt over the screen shows in the output. It is empty
		// when no dialog is showing.
		System.out.println("== " + step + " (" + activity.getClass().getSimpleName() + ")\n" + AppHarness.screenText(activity)
				+ AppHarness.dialogText());
	}

	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		// The xppt.server system property overrides the default server address. commit writes it
		// before any screen reads it.
		XpptApp.getPrefs().edit().putString("Server_Url", System.getProperty("xppt.server", "http://localhost:8090")).commit();
		// By now XpptApp has already asked to start a service. Only its class name is printed,
		// because the service is created by the next line.
		System.out.println("XpptApp started " + shadowOf(app).getNextStartedService().getComponent().getClassName());
		AppHarness.startCoreService();
		AppHarness.setWifi(true, true);

		ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		show("splash", guide.get());
		// 1500 ms of looper time lets the splash give way to the guide.
		AppHarness.pass(1500);
		show("guide", guide.get());
		guide.get().firstImage.performClick();

		ActivityController<PlayActivity> play = Robolectric.buildActivity(PlayActivity.class,
				shadowOf(guide.get()).getNextStartedActivity()).setup();
		// The bind reaches the play screen through the main looper, so waitFor idles until the
		// connection manager holds the service.
		AppHarness.waitFor("the service", () -> play.get().connectionManager.getService() != null, 5000);
		show("play", play.get());

		ActivityController<ConnectActivity> connect = UiFlow.openConnectScreen(play);
		UiFlow.waitForListedPc(connect.get());
		show("connect", connect.get());
		UiFlow.deviceList(connect.get()).performItemClick(null, 0, 0);
		AppHarness.waitFor("the connect screen to finish", () -> connect.get().isFinishing(), 10000);
		UiFlow.returnTo(play, connect);
		AppHarness.waitFor("the page indicator", () -> play.get().pageIndexView.length() > 0, 10000);
		show("play, connected", play.get());
		AppHarness.stopCoreService();
	}
}
