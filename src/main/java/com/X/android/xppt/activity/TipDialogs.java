/*
 * Shows a one-button tip dialog whose text comes from a string resource, then returns the
 * already-shown dialog to the caller.
 */
package com.X.android.xppt.activity;

import android.content.Context;

import com.X.android.minisdk.dialog.DialogHelper;
import com.X.android.xppt.R;
import com.X.android.xppt.ui.dialog.AppDialog;

public final class TipDialogs {

	public static DialogHelper showTipDialog(Context context, int id) {
		AppDialog dialog = new AppDialog(context, (String) context
				.getResources().getText(id));
		dialog.setPositiveButton(context.getResources().getText(R.string.confirm), null);
		dialog.show();
		return dialog;
	}
}
