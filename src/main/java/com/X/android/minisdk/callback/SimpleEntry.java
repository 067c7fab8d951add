/*
 * Holds one key and one value as a Map.Entry. The key cannot change after construction, and
 * setValue returns the value it replaced.
 */
package com.X.android.minisdk.callback;

import java.util.Map;

public final class SimpleEntry implements Map.Entry {
	private Object key;

	private Object value;

	public SimpleEntry() {
	}

	public SimpleEntry(Object key,Object value) {
		this.key=key;
		this.value=value;
	}

	@Override
	public final Object getKey() {
		return key;
	}

	@Override
	public final Object getValue() {
		return value;
	}

	@Override
	public final Object setValue(Object val) {
		Object out=value;
		value=val;
		return out;
	}

}
