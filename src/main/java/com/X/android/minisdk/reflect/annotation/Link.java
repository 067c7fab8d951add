/*
 * Annotation holding a name and string values; default CLASS retention, so reflection cannot read
 * it.
 */
package com.X.android.minisdk.reflect.annotation;

public @interface Link {
	String name();

	String[] values();
}
