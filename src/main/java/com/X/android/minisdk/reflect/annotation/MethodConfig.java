package com.X.android.minisdk.reflect.annotation;

/*
 * name : method alias
 * options : other names of the method
 * children : correlated methods
 */
public @interface MethodConfig {
	/**
	 * Every element lacks a default, so each use of this annotation must supply name, options and
	 * children explicitly.
	 */
	String name();

	Names options();

	Link[] children();
}
