/*
 * Keeps the app's live activities in an unordered set and remembers which one is current, so that
 * all of them can be finished together on exit.
 */
package com.X.android.xppt.activity;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class ActivityStack {
	private Set<Activity> activities = new HashSet<Activity>();
	private Activity foregroundActivity = null;
	private Activity currentActivity = null;
	final Context context;
	public ActivityStack(Context context) {
		this.context = context;
	}

	/**
	 * Finishes every tracked activity in the set's unspecified order, then empties the set.
	 */
	public final void finishAll() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	public final boolean addActivity(Activity activity) {
		return activities.add(activity);
	}

	public final boolean clearForeground() {
		foregroundActivity = null;
		return true;
	}

	/**
	 * Clears the current-activity slot only when the activity being removed is the current one.
	 */
	public final boolean removeActivity(Activity activity) {
		if(currentActivity == activity) {
			currentActivity = null;
		}
		return activities.remove(activity);
	}

	public final Activity getCurrentActivity() {
		return currentActivity;
	}

	public final boolean setCurrentActivity(Activity activity) {
		this.foregroundActivity = activity;
		this.currentActivity = activity;
		return true;
	}
}
