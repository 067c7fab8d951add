/*
 * Exposes a one-element int array that a static initializer fills once.
 */
package com.X.android.minisdk;

public final class SdkStyleableIds {
	public static final int[] styleableIds;
	
	
	static{
		styleableIds = new int[] {
			0x7f010000
		};
	}
}
