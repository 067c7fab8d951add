/*
 * Points minisdk code at the app's CommonDialog style resource.
 */
package com.X.android.minisdk;

import com.X.android.xppt.R;

public final class SdkStyles {
	public static final int dialog = R.style.CommonDialog;
}
