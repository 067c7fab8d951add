/*
 * Shows a splash image and posts GuideRunnable to run after 1.5 seconds. A click saves First_Start
 * as false and opens PlayActivity. On every start while First_Start is still true, it broadcasts a
 * launcher request to add a home-screen shortcut that reopens this activity.
 */
package com.X.android.xppt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.X.android.xppt.R;
import com.X.android.xppt.XpptApp;

import java.util.List;

public class GuideActivity extends ActivityBase implements View.OnClickListener {
	ViewPager viewPager;
	List guidePages;
	ImageView firstImage;
	ImageView secondImage;

	final void enterPlayActivity() {

		// commit writes the flag before PlayActivity starts. Once the flag is false, onStart stops
		// sending the shortcut broadcast.
		XpptApp.getPrefs().edit().putBoolean("First_Start", false).commit();
		Intent playIntent = new Intent(this, PlayActivity.class);
		// CLEAR_TOP closes the activities above an existing PlayActivity in the task instead of
		// stacking another one.
		playIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(playIntent);
	}

	@Override
	public void onClick(View v) {
		enterPlayActivity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.guide_layout);

		View decorView = getWindow().getDecorView();
		decorView.setBackgroundResource(R.drawable.main_bg);

		findViewById(R.id.image_splash).setVisibility(View.VISIBLE);

		new Handler().postDelayed(new GuideRunnable(this), 1500);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A missing key reads as true, so the first launch sends the broadcast. It runs again on
		// each start until the flag is cleared, which is why duplicate is set to false to ask the
		// launcher not to add a second icon.
		if(XpptApp.getPrefs().getBoolean("First_Start", true)){
			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT"); 

			//不允许重复创建
			shortcutIntent.putExtra("duplicate", false); 

			//应用的名字
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name)); 

			//快捷图标
			Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon_xppt);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon); 

			//点击时响应的动作    
			Intent intent = new Intent(getApplicationContext(), GuideActivity.class);  
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

			sendBroadcast(shortcutIntent); 
		}
	}
}
