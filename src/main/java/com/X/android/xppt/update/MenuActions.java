/*
 * Maps a selected menu item to its MenuId and acts on it. Only EXIT does anything: it shows a
 * confirm dialog whose positive button finishes all activities and exits. Every other recognised
 * id is simply reported as handled.
 */
package com.X.android.xppt.update;

import android.app.Activity;
import android.view.MenuItem;

import com.X.android.xppt.R;
import com.X.android.xppt.menu.MenuId;
import com.X.android.xppt.ui.dialog.AppDialog;

public final class MenuActions {

	/**
	 * Cancel has no listener attached; only confirm runs ExitConfirmListener.
	 */
	public static void showExitDialog(Activity context) {
		AppDialog dialog = new AppDialog(context, (String) context
				.getResources().getText(R.string.exit_confirm));
		dialog.setMessage(context.getResources().getText(R.string.exit_app_titile));
		dialog.setPositiveButton(
				context.getResources().getText(R.string.confirm),
				new ExitConfirmListener(context));
		dialog.setNeutralButton(context.getResources().getText(R.string.cancel),
				null);
		dialog.show();
	}

	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		boolean handled = false;
		
		// An item id with no matching MenuId leaves handled false.
		MenuId menuId = MenuId.fromId(item.getItemId());
		if(menuId != null) {
			if(menuId == MenuId.ABOUT) {
				handled = true;
			} else if (menuId == MenuId.CHECK_UPATE) {
				handled = true;
			} else if (menuId == MenuId.SETTING) {
				handled = true;
			} else if (menuId == MenuId.FEEDBACK) {
				handled = true;
			} else if (menuId == MenuId.LOGIN) {
				handled = true;
			} else if (menuId == MenuId.REGISTER) {
				handled = true;
			} else if (menuId == MenuId.LOGOUT) {
				handled = true;
			} else if (menuId == MenuId.LOGOUT) {
				handled = true;
			} else if (menuId == MenuId.EXIT) {
				MenuActions.showExitDialog(activity);
				handled = true;
			}
		}
		
		return handled;
	}
}
