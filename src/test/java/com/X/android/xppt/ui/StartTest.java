/*
 * Checks the first launch. Creating the app sets up the DB manager and starts CoreMgrService.
 * GuideActivity then sends one install-shortcut broadcast and keeps its splash up for about 1.5 s
 * before showing a two-page pager. Clicking the second image opens PlayActivity and clears
 * First_Start, after which a new start sends no shortcut.
 */
package com.X.android.xppt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.X.android.framework.core.services.CoreMgrService;
import com.X.android.xppt.AppHarness;
import com.X.android.xppt.R;
import com.X.android.xppt.XpptApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Counts every install-shortcut broadcast the app has sent so far in the test, so the count is
	 * cumulative.
	 */
	private static long shortcutBroadcasts(Application app) {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(intent -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())).count();
	}

	@Test
	public void launcherShowsSplashThenGuideAndGoesOnToPlay() {
		Application app = RuntimeEnvironment.getApplication();
		assertNotNull(XpptApp.getDbManager());
		// No activity exists yet, so this service was started by the application itself.
		assertEquals(CoreMgrService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The same launcher intent the system resolves from the manifest.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class, launch).setup();
		GuideActivity guide = controller.get();
		assertEquals(1, shortcutBroadcasts(app));
		assertEquals(View.VISIBLE, guide.findViewById(R.id.image_splash).getVisibility());

		AppHarness.pass(1400);
		// Still visible after 1400 ms and gone after 1500 ms, so the switch falls in between.
		assertEquals(View.VISIBLE, guide.findViewById(R.id.image_splash).getVisibility());
		AppHarness.pass(100);
		assertEquals(View.GONE, guide.findViewById(R.id.image_splash).getVisibility());
		assertEquals(View.VISIBLE, guide.viewPager.getVisibility());
		assertEquals(2, guide.viewPager.getAdapter().getCount());

		guide.secondImage.performClick();
		assertEquals(PlayActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// The default is true, so only a stored false passes.
		assertFalse(XpptApp.getPrefs().getBoolean("First_Start", true));

		// Once the flag is cleared, a start sends no shortcut again.
		Robolectric.buildActivity(GuideActivity.class, launch).setup();
		// Still one in total: the second start added no broadcast.
		assertEquals(1, shortcutBroadcasts(app));
		// The intent is still a launcher intent, so the cleared flag, not a different intent, is
		// what stopped the shortcut.
		assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
	}
}
