/*
 * Carries only a message, never a cause; the message names the rejected class or field.
 */
package com.X.android.minisdk.database.mapping;

/**
 * Thrown by EntityMapping for a class it cannot store.
 */
public final class MappingException extends Exception {

	public MappingException(String message) {
		super(message);
	}
}
