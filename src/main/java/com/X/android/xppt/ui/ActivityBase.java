/*
 * Gives each screen that extends it shared lifecycle and menu handling. Every instance joins the
 * app-wide activity stack on create and leaves it on destroy. It is marked current on resume and
 * cleared from the foreground on pause, with the matching analytics call at each of those two
 * steps. The options menu is built and dispatched through one MenuPopulator per activity.
 */
package com.X.android.xppt.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.analytics.agent.AnalyticsAgent;
import com.X.android.xppt.XpptApp;
import com.X.android.xppt.menu.MenuPopulator;

public class ActivityBase extends Activity {
	MenuPopulator menuHelper = new MenuPopulator();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before any subclass calls setContentView, because Android only accepts window
		// feature requests made before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		XpptApp.getActivityStack().addActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 创建菜单项
		// 将Menu实例传给MenuHelper
		return menuHelper.populateMenu(this, menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		XpptApp.getActivityStack().removeActivity(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return menuHelper.dispatchMenuItem(this, item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		XpptApp.getActivityStack().clearForeground();
		AnalyticsAgent.onPause(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false from here keeps the menu hidden, so canShowMenu decides each time
		// whether it opens.
		return menuHelper.canShowMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		XpptApp.getActivityStack().setCurrentActivity(this);
		AnalyticsAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
