/*
 * Points minisdk code at the app's common_dialog layout resource.
 */
package com.X.android.minisdk;

import com.X.android.xppt.R;

public final class SdkLayouts {
	public static final int dialog = R.layout.common_dialog;
}
