/*
 * Copies the app's generated R.id values into constants under the minisdk package, so minisdk
 * dialog code finds its views by these names; an id renamed in the layout must be renamed here as
 * well.
 */
package com.X.android.minisdk;

import com.X.android.xppt.R;

/**
 * The ids of the views in the dialog layout, SdkLayouts.dialog.
 */
public final class SdkIds {
	public static final int messageContainer = R.id.messageContainer;
	public static final int contentLayout = R.id.contentLayout;
	public static final int buttonBar = R.id.buttonBar;
	public static final int titleIcon = R.id.titleIcon;
	public static final int messageView = R.id.messageView;
	public static final int positiveButton = R.id.positiveButton;
	public static final int negativeButton = R.id.negativeButton;
	public static final int neutralButton = R.id.neutralButton;
}
