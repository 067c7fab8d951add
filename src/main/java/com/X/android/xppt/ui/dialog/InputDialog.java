/*
 * Adds one single-line EditText to the helper's dialog and reads its text back; the field is
 * package-private so PasswordDialog can change its input type.
 */
package com.X.android.xppt.ui.dialog;

import android.content.Context;
import android.widget.EditText;

/**
 * A dialog with a one-line text entry in its content area.
 */
public class InputDialog extends AppDialog {
	final EditText input;

	public InputDialog(Context context) {
		super(context, null);
		input = new EditText(context);
		input.setSingleLine(true);
		dialog.addCustomView(input);
	}

	public final void setHint(String hint) {
		input.setHint(hint);
	}

	/** 输入的文字 */
	public final String getText() {
		// The text is returned untrimmed; ManualConnectClickListener does its own trim.
		return input.getText().toString();
	}
}
