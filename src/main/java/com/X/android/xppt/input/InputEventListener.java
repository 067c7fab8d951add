/*
 * Receives each InputEvent that a TouchHandler dispatches.
 */
package com.X.android.xppt.input;

public interface InputEventListener {

	void onInputEvent(InputEvent event);
}
