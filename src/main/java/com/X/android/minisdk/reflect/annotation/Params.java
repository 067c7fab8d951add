/*
 * Runtime-retained annotation; DefaultMethodParser reads its six values through reflection into a
 * MethodItem.
 */
package com.X.android.minisdk.reflect.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Params {
	int priority();

	boolean enabled();

	boolean cacheable();

	boolean async();

	String host();

	String path();
}
