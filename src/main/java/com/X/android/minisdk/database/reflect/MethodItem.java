/*
 * Plain mutable holder with public fields and no defaults of its own: 0, false and null until
 * filled.
 */
package com.X.android.minisdk.database.reflect;

/**
 * A method's configuration, as MethodParser copies it from the method's Params annotation.
 */
public class MethodItem {
	public int priority;
	public boolean enabled;
	public boolean cacheable;
	public boolean async;
	public String host;
	public String path;
}
