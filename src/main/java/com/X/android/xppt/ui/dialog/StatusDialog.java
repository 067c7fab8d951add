/*
 * Sets its message from a string resource when built; callers run prepare before show, as
 * ShareClickListener does, so back presses and outside touches cannot close it.
 */
package com.X.android.xppt.ui.dialog;

import android.content.Context;

import com.X.android.minisdk.dialog.DialogHelper;

/**
 * A wait dialog that shows one message.
 */
public final class StatusDialog extends DialogHelper {

	public StatusDialog(Context context, int messageId) {
		super(context);
		setMessage(context.getResources().getText(messageId));
	}

	/** Keeps the dialog up until it is dismissed. */
	public final void prepare() {
		disableCancelable();
		disableCanceledOnTouchOutside();
	}
}
