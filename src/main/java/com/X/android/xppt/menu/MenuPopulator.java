/*
 * Builds the options menu from all MenuId entries. It adds each entry that is visible and whose
 * group bits overlap the mask, and forwards item selections to MenuActions.
 */
package com.X.android.xppt.menu;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import com.X.android.xppt.update.MenuActions;

public final class MenuPopulator {

	public static int menuFlags = 0;

	public static void resetMenuFlags() {
		menuFlags = 0;
	}

	public static boolean dispatchMenuItem(Activity activity, MenuItem item) {
		return MenuActions.handleMenuItem(activity, item);
	}

	public static boolean canShowMenu() {
		return true;
	}

	/**
	 * Copied from the static flags when the instance is created, so later changes do not reach an
	 * existing populator. While the flags are 0, as resetMenuFlags leaves them, no item passes the
	 * group test.
	 */
	int menuMask = menuFlags;

	public final boolean populateMenu(Activity activity, Menu menu) {
		MenuId[] items = MenuId.getAll();
		Resources resources = activity.getResources();

		for (MenuId item : items) {
			if (item.isVisible() && (item.getGroup() & menuMask) != 0) {
				MenuItem mi = menu.add(item.getGroup(), item.getItemId(), item
						.getOrder(), item.getTitleRes());
				try {
					Drawable icon = resources.getDrawable(item.getIconRes());
					if (icon != null) {
						mi.setIcon(icon);
					}
				} catch (Resources.NotFoundException ignored) {
				}
			}
		}
		return true;
	}

}
