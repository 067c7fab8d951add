/*
 * Builds process-wide state when the application starts and hands it out through static getters:
 * the database store, the activity tracker, display metrics, shared preferences and a background
 * service. onCreate fills every static field, so the getters return null if they are called before
 * the application object is created. exitApp stops the service first and schedules the process
 * kill for half a second later.
 */
package com.X.android.xppt;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.X.android.framework.DeviceEntity;
import com.X.android.framework.core.services.CoreMgrService;
import com.X.android.minisdk.database.EntityDao;
import com.X.android.minisdk.database.SqliteStore;
import com.X.android.xppt.activity.ActivityStack;
import com.X.android.xppt.menu.MenuPopulator;

public class XpptApp extends Application {

	public static DisplayMetrics displayMetrics;

	private static Context appContext = null;

	private static SharedPreferences prefs = null;

	private static SqliteStore dbManager = null;
	
	private static ActivityStack activityStack;
	
	public static Context getAppContext() {
		return appContext;
	}

	public static SharedPreferences getPrefs() {
		return prefs;
	}

	/** The app's server, from the settings, so that a run can point it at another machine. */
	public static String getServerUrl() {
		return prefs.getString("Server_Url", "http://www.update-server.example");
	}
	
	/**
	 * Fixed at 60,000 milliseconds, and passed as the timeout for the update-check request.
	 */
	public static int getRequestTimeout() {
		return 60 * 1000;
	}

	public static EntityDao getDbManager() {
		return dbManager;
	}

	public static ActivityStack getActivityStack() {
		return activityStack;
	}
	
	public static void exitApp() {
		Intent stopIntent = new Intent(appContext, CoreMgrService.class);
		appContext.stopService(stopIntent);
		
		// The Handler binds to the calling thread's Looper, so exitApp must run on a thread that
		// has one. The kill comes 500 ms after the stop request, not at once.
		Handler handler = new Handler();
		handler.postDelayed(new ExitRunnable(), 500);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;

		dbManager = new SqliteStore(this, "xppt.db");
		dbManager.register(DeviceEntity.class);
		dbManager.open();
		
		activityStack = new ActivityStack(this);
		MenuPopulator.resetMenuFlags();
		
		displayMetrics = getApplicationContext().getResources()
				.getDisplayMetrics();
		// Until this line has run, getPrefs returns null and getServerUrl throws.
		prefs = getSharedPreferences("com.X.android.Xppt.SharePrefrences",
				Context.MODE_PRIVATE);
		
		Intent startIntent = new Intent(this, CoreMgrService.class);
		startService(startIntent);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
}
