/*
 * Stands in for system behaviour the tests need. startCoreService builds CoreMgrService through
 * Robolectric, registers its binder for bindService, and keeps the controller in a static field so
 * stopCoreService can destroy it later. setWifi fakes Wi-Fi and connectivity state. waitFor drives
 * the main looper in real time, while pass moves it in virtual time. The text helpers flatten
 * views and dialogs into strings that tests search. The field is static and would outlive a test,
 * so tests call stopCoreService in teardown.
 */
package com.X.android.xppt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.X.android.framework.core.services.CoreMgrService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the part of the Android system that Robolectric leaves out: it creates CoreMgrService when
 * the app starts it, hands its binder to the clients' bindService, and gives the phone its network
 * state. Used by the tests and by the launcher.
 */
public final class AppHarness {
	/** The port of the PC stand-in: the app's default device port, where the search probe goes. */
	public static final int PC_PORT = 33589;
	/** The port of the web stand-in, which the app's server setting points at. */
	public static final int WEB_PORT = 18090;

	/**
	 * Holds the one running service. startCoreService overwrites it without destroying an earlier
	 * one, so calls should alternate start and stop.
	 */
	private static ServiceController<CoreMgrService> service;

	private AppHarness() {
	}

	public static ServiceController<CoreMgrService> startCoreService() {
		Application app = RuntimeEnvironment.getApplication();
		// create runs onCreate only, and the binder comes from calling onBind directly.
		ServiceController<CoreMgrService> controller = Robolectric.buildService(CoreMgrService.class).create();
		service = controller;
		// From here on, a bindService for CoreMgrService's component is handed this binder through
		// the connection callback.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreMgrService.class),
				controller.get().onBind(new Intent(app, CoreMgrService.class)));
		makeSdcard();
		return controller;
	}

	/** A phone provides /sdcard, where the app writes the picture it posts. */
	public static void makeSdcard() {
		new File("/sdcard").mkdirs();
	}

	/** Destroys the service, which closes its channels and searches, as the system would. */
	public static void stopCoreService() {
		// The null check makes a second stop, or a stop without a start, do nothing.
		if (service != null) {
			service.destroy();
			service = null;
		}
	}

	/** Wi-Fi on or off, and connected to a network or not. */
	public static void setWifi(boolean enabled, boolean connected) {
		Context context = RuntimeEnvironment.getApplication();
		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(enabled);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The same NetworkInfo is set for the Wi-Fi type and, when connected, as the active
		// network. When not connected, the active network is left as it was.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		if (connected) {
			shadowOf(connectivity).setActiveNetworkInfo(wifi);
		}
	}

	/** Runs the main looper, in real time, until the condition holds; fails after the timeout. */
	public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
		// The deadline uses wall-clock time, not the looper's clock, because work on other threads
		// needs real time to answer.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			// idle runs only what is already due and never moves the looper's clock, so delayed
			// messages need pass instead.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// Sleeps 10 ms between checks so other threads can make progress. The condition is
				// tested before the deadline, so a condition that holds at the very end still
				// passes.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Moves the main looper's clock on, running what falls due. */
	public static void pass(long millis) {
		// Virtual time: pass(250) runs, in order, every message due within the next 250 ms without
		// any real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The text of every visible TextView under the view, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// Only visible TextViews with text count. A Button is a TextView, so button labels appear
		// too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		// An invisible or gone group hides all its children, whatever their own visibility.
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The title and the texts of the latest dialog if it is showing, else "". */
	public static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return "";
		}
		CharSequence title = shadowOf(dialog).getTitle();
		// The title comes from the shadow rather than the view tree and is put on its own first
		// line.
		return (title == null ? "" : title + "\n") + texts(dialog.getWindow().getDecorView());
	}

	/** Whether a dialog that was shown, and may be gone again, said the text. */
	public static boolean dialogShown(String text) {
		// Searches every dialog Robolectric recorded as shown, dismissed ones included, so a
		// short-lived wait dialog can still be checked after it closed.
		return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> texts(dialog.getWindow().getDecorView()).contains(text));
	}

	/** What the activity shows. */
	public static String screenText(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}
}
