/*
 * On click, finishes every tracked activity, then stops the service and schedules the process kill
 * through exitApp.
 */
package com.X.android.xppt.update;

import android.app.Activity;
import android.view.View;

import com.X.android.xppt.XpptApp;

final class ExitConfirmListener implements View.OnClickListener {
	private final Activity activity;

	ExitConfirmListener(Activity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		com.a.a.a.a(activity, "XPPT_exit");
		XpptApp.getActivityStack().finishAll();
		XpptApp.exitApp();
	}
}
