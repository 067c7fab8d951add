/*
 * A mutable event record holding a type name plus x and y offsets. The three-argument constructor,
 * which the others call, also copies y into pointerY.
 */
package com.X.android.xppt.input;

public final class InputEvent {

	public String type = "";
	public int x = 0;
	public int y = 0;
	public int pointerY = 0;
	
	public InputEvent() {
	}
	
	public InputEvent(String type) {
		this(type, 0, 0);
	}
	
	public InputEvent(String type, int x) {
		this(type, x, 0);
	}
	
	public InputEvent(String type, int x, int y) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.pointerY = y;
	}
}
