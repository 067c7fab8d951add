/*
 * Builds the guide when it runs: hides the splash image, makes two full-size image pages, stores
 * them on the activity and shows them in the view pager. Every page's clicks go to the activity
 * itself, which therefore has to be a View.OnClickListener.
 */
package com.X.android.xppt.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.X.android.xppt.R;

import java.util.ArrayList;

/**
 * Replaces the splash with the guide pages; a click on a page goes on to the play screen.
 */
final class GuideRunnable implements Runnable {
	final GuideActivity activity;

	GuideRunnable(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.findViewById(R.id.image_splash).setVisibility(View.GONE);
		activity.firstImage = guidePage(R.drawable.guide_first);
		activity.secondImage = guidePage(R.drawable.guide_second);
		// The list stored on the activity is the one the adapter holds, so the order added here,
		// first then second, is the page order.
		activity.guidePages = new ArrayList();
		activity.guidePages.add(activity.firstImage);
		activity.guidePages.add(activity.secondImage);
		activity.viewPager = (ViewPager) activity.findViewById(R.id.view_pager);
		activity.viewPager.setAdapter(new GuidePagerAdapter(activity.guidePages));
		activity.viewPager.setVisibility(View.VISIBLE);
	}

	private ImageView guidePage(int imageId) {
		ImageView page = new ImageView(activity);
		page.setImageResource(imageId);
		// FIT_XY stretches each image to the page without keeping its aspect ratio.
		page.setScaleType(ImageView.ScaleType.FIT_XY);
		page.setOnClickListener(activity);
		return page;
	}
}
