/*
 * Forwards titles to the dialog that DialogHelper builds; the constructor sets one at once, and
 * InputDialog passes null there.
 */
package com.X.android.xppt.ui.dialog;

import android.content.Context;

import com.X.android.minisdk.dialog.DialogHelper;

/**
 * The app's dialog: a CommonDialog whose title is the Dialog's own title.
 */
public class AppDialog extends DialogHelper {

	public AppDialog(Context context, String title) {
		super(context);
		setTitle(title);
	}

	public final void setTitle(CharSequence title) {
		dialog.setTitle(title);
	}
}
