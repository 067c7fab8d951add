/*
 * Holds one integer resource id as a public compile-time constant.
 */
package com.X.android.minisdk;

public final class SdkResourceIdsB {
	public static final int resourceId = 0x7f060000;
}
