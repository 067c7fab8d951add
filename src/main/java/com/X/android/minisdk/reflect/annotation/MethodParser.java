package com.X.android.minisdk.reflect.annotation;

import com.X.android.minisdk.database.reflect.MethodItem;

import java.lang.reflect.Method;

/**
 * @describe extend this class to parse the annotations of a method into its configuration info.
 */
public abstract class MethodParser {
	/**
	 * Returns a fresh DefaultMethodParser on every call; callers that want to reuse one must keep
	 * the instance themselves.
	 */
	public static MethodParser create() {
		return new DefaultMethodParser();
	}

	/** copies the annotation configuration of m into item
	 * @param item
	 * @param m
	 * @return */
	public abstract boolean parse(MethodItem item, Method m);
}
