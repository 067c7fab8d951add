/*
 * Feeds raw touch events to a GestureDetector and, during a drag, turns finger movement into
 * relative MouseMove events itself. GestureListener starts the drag by setting dragging, pressHeld
 * and lastEvent here. This class ends the drag on finger lift with PptDrawUp. All events go to the
 * single listener, if one is set.
 */
package com.X.android.xppt.input;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class TouchHandler {
	private GestureDetector gestureDetector = null;
	
	private InputEventListener listener;

	/**
	 * Kept squared so the first drag step can be tested without a square root.
	 */
	private final int touchSlopSquared;

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureListener(this);

	MotionEvent lastEvent;

	boolean pressHeld;
	
	boolean dragging = false;
	
	int mode = 0; // 2:批注模式

	Context context;
	
	public TouchHandler(Context context) {
		this.context = context;
		this.gestureDetector = new GestureDetector(context, this.gestureListener);
		ViewConfiguration config = ViewConfiguration.get(context);
		int touchSlop = config.getScaledTouchSlop();
		this.touchSlopSquared = touchSlop * touchSlop;
	}
	
	public final void setMode(int mode) {
		this.mode = mode;
	}
	
	public final void setListener(InputEventListener listener) {
		this.listener = listener;
	}

	public final void dispatchEvent(InputEvent inputEvent) {
		if(this.listener != null) {
			this.listener.onInputEvent(inputEvent);
		}
	}

	public final boolean handleTouch(MotionEvent event) {
		int action = event.getAction();
		if (this.dragging) {
			if (action == MotionEvent.ACTION_MOVE) {
				int deltaX = (int) (event.getX() - this.lastEvent.getX());
				int deltaY = (int) (event.getY() - this.lastEvent.getY());
				// The first move after a long press must exceed the slop. With a slop of 8 px
				// (64), a 5 by 5 shift gives 50 and is ignored, while 6 by 6 gives 72 and is sent.
				if (this.pressHeld) {
					if (deltaX * deltaX + deltaY * deltaY > this.touchSlopSquared) {
						this.lastEvent = MotionEvent.obtain(event);
						dispatchEvent(new InputEvent("MouseMove", deltaX, deltaY));
						this.pressHeld = false;
					}
				} else if ((Math.abs(deltaX) > 0)
						|| (Math.abs(deltaY) > 0)) {
					dispatchEvent(new InputEvent("MouseMove", deltaX,
							deltaY));
					this.lastEvent = MotionEvent.obtain(event);
				}
			} else if (action == MotionEvent.ACTION_UP) {
				this.dragging = false;
				this.lastEvent = null;
				dispatchEvent(new InputEvent("PptDrawUp"));
			}
		}

		boolean ret = true;
		// While dragging, the detector still sees every event, but its result is dropped and true
		// is returned.
		if (this.dragging) {
			this.gestureDetector.onTouchEvent(event);
		} else {
			ret = this.gestureDetector.onTouchEvent(event);
		}
		return ret;
	}
}
