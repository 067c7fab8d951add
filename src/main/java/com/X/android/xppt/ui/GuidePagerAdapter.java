/*
 * Serves a fixed list of ready-made views to a ViewPager: a page is added to the container when
 * instantiated and removed when destroyed, and the view itself is the page key, matched by
 * identity.
 */
package com.X.android.xppt.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over the guide's views.
 */
final class GuidePagerAdapter extends PagerAdapter {
	private final List pages;

	GuidePagerAdapter(List pages) {
		this.pages = pages;
	}

	@Override
	public final int getCount() {
		return pages.size();
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View page = (View) pages.get(position);
		// Each view is made once and reused, so destroyItem must remove it before it can be added
		// again; adding a view that still has a parent throws.
		container.addView(page);
		return page;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object page) {
		container.removeView((View) page);
	}

	@Override
	public final boolean isViewFromObject(View view, Object page) {
		return view == page;
	}
}
