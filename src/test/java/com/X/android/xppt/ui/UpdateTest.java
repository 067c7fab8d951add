/*
 * Tests the update check against a local WebServer whose latest version is set per test. Opening
 * the play screen starts a check. A newer version brings up a dialog whose positive button
 * downloads the APK and starts an install intent. An equal version shows no dialog, and a second
 * check that same day logs no new start.
 */
package com.X.android.xppt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.X.android.xppt.AppHarness;
import com.X.android.xppt.R;
import com.X.android.xppt.update.UpdateChecker;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import web.WebServer;

/** The update check. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Each test starts this itself through startServer, so each can choose its own latest version.
	 */
	private WebServer server;

	private void startServer(String latestVersion) throws Exception {
		server = new WebServer(AppHarness.WEB_PORT, latestVersion, "token-1");
		server.start();
	}

	@After
	public void tearDown() {
		AppHarness.stopCoreService();
		server.stop();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Each started check logs one "checkUpdate start" line under this tag, so counting those lines
	 * counts the checks.
	 */
	private static long checks() {
		return ShadowLog.getLogsForTag("XpptCheckUpdate").stream().filter(log -> log.msg.startsWith("checkUpdate start")).count();
	}

	@Test
	public void aNewVersionIsOfferedDownloadedAndInstalled() throws Exception {
		startServer("2.0");
		UiFlow.openPlayScreen();
		AppHarness.waitFor("the new-version dialog", () -> AppHarness.dialogText().contains(text(R.string.newversion_found_tip)), 10000);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// Peeking leaves the intent in the queue until it exists, so the next line can take it.
		AppHarness.waitFor("the install prompt", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must point at .Xppt.apk in the app's external files directory.
		File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), ".Xppt.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		// toRealPath resolves links, so the path compares equal to the absolute targets listed
		// under /proc.
		assertFalse("the download left the file open", isOpen(apk.toPath().toRealPath()));
	}

	/**
	 * Works only where /proc exists, as on Linux. Each entry in /proc/self/fd is a link to a file
	 * this process holds open.
	 */
	private static boolean isOpen(Path file) throws IOException {
		try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path descriptor : descriptors) {
				try {
					if (Files.readSymbolicLink(descriptor).equals(file)) {
						return true;
					}
				} catch (IOException closedMeanwhile) {
					// the listing's own descriptor, or one closed since
				}
			}
		}
		return false;
	}

	@Test
	public void theSameVersionGetsNoDialogAndTheCheckRunsOnceADay() throws Exception {
		startServer("1.0");
		UiFlow.openPlayScreen();
		// An onFailure log line marks the server's answer for an equal version, so the check is
		// over once one appears.
		AppHarness.waitFor("the server's answer", () -> ShadowLog.getLogsForTag("XpptCheckUpdate").stream()
				.anyMatch(log -> log.msg.startsWith("onFailure")), 10000);
		assertFalse(AppHarness.dialogText().contains(text(R.string.newversion_found_tip)));
		// A second check on the same day. The count stays at one, so this call stops before
		// logging a start.
		UpdateChecker.checkUpdate();
		assertEquals(1, checks());
	}
}
