/*
 * Holds one integer resource id as a public compile-time constant.
 */
package com.X.android.minisdk;

public final class SdkResourceIdsA {
	public static final int resourceId = 0x7f030000;
}
