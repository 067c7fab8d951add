package com.X.android.minisdk.reflect.annotation;

/**
 * All six elements are required because none declares a default. DefaultMethodParser copies them
 * one-to-one onto a MethodItem.
 */
public @interface Params {
	int priority();

	boolean enabled();

	boolean cacheable();

	boolean async();

	String host();

	String path();
}
