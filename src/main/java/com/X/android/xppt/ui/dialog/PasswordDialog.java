/*
 * Masks the inherited entry with a password input type; getPassword returns the raw text,
 * unchanged.
 */
package com.X.android.xppt.ui.dialog;

import android.content.Context;
import android.text.InputType;

/**
 * Asks for a device's password; the message names the device.
 */
public final class PasswordDialog extends InputDialog {

	public PasswordDialog(Context context) {
		super(context);
		// The variation bit takes effect only together with the text class bit, hence both flags.
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	public final String getPassword() {
		return getText();
	}
}
