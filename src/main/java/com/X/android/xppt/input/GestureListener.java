/*
 * Translates taps, double taps, long presses and scrolls from a platform GestureDetector into
 * named InputEvents, sent through the owning TouchHandler. A long press in mode 2 writes the
 * handler's drag fields directly. From then on, TouchHandler tracks the drag by itself until the
 * finger lifts.
 */
package com.X.android.xppt.input;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.X.android.minisdk.callback.VibrateUtil;
import com.X.android.xppt.XpptApp;

final class GestureListener extends
		GestureDetector.SimpleOnGestureListener {
	final TouchHandler touchHandler;

	GestureListener(TouchHandler touchHandler) {
		this.touchHandler = touchHandler;
	}

	public final boolean onDoubleTap(MotionEvent event) {
		return false;
	}

	public final boolean onDoubleTapEvent(MotionEvent event) {
		// 双击抬起时发送双击事件
		if (event.getAction() == MotionEvent.ACTION_UP) {
			touchHandler.dispatchEvent(new InputEvent("MouseDoubleClick"));
		}

		return true;
	}

	public final boolean onDown(MotionEvent e) {
		return false;
	}

	public final boolean onFling(MotionEvent e1,
			MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public final void onLongPress(MotionEvent e) {
		if (touchHandler.mode == 2) {
			touchHandler.dragging = true;
			// Stores a copy, because the platform may reuse the event object passed in.
			// TouchHandler measures the first drag step from this copy.
			touchHandler.lastEvent = MotionEvent.obtain(e);
			touchHandler.pressHeld = true;
			VibrateUtil.vibrate(touchHandler.context);
			touchHandler.dispatchEvent(new InputEvent("PptDrawDown"));
			
			com.a.a.a.a(XpptApp.getActivityStack().getCurrentActivity(), "XPPT_graffiti_Draw");
		}
	}

	public final boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		// Scroll distances point from the new position back to the old one, so they are negated.
		// While dragging, TouchHandler sends the moves instead.
		if(!touchHandler.dragging) {
			touchHandler.dispatchEvent(new InputEvent("MouseMove", (int) -distanceX, (int) -distanceY));
		}

		return true;
	}

	public final void onShowPress(MotionEvent e) {
	}

	public final boolean onSingleTapConfirmed(
			MotionEvent event) {

		touchHandler.dispatchEvent(new InputEvent("MouseLeftClick"));

		return true;
	}

	public final boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
