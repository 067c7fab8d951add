/*
 * Annotation holding only a string array; default CLASS retention.
 */
package com.X.android.minisdk.reflect.annotation;

public @interface Names {
	String[] values();
}
