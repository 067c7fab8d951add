/*
 * Copies the six values of a method's Params annotation into the matching MethodItem fields. A
 * method without the annotation leaves the item unchanged, and parse returns true in both cases.
 */
package com.X.android.minisdk.reflect.annotation;

import com.X.android.minisdk.database.reflect.MethodItem;

import java.lang.reflect.Method;

final class DefaultMethodParser extends MethodParser {
	@Override
	public final boolean parse(MethodItem item, Method m) {
		Params params = m.getAnnotation(Params.class);

		if (params != null) {
			item.priority = params.priority();
			item.enabled = params.enabled();
			item.cacheable = params.cacheable();
			item.async = params.async();
			item.host = params.host();
			item.path = params.path();
		}
		return true;
	}
}
