package com.X.android.xppt.input;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.X.android.minisdk.callback.VibrateUtil;
import com.X.android.xppt.XpptApp;

final class GestureListener extends
		GestureDetector.SimpleOnGestureListener {
	final TouchHandler outer;

	GestureListener(TouchHandler listener) {
		this.outer = listener;
	}

	public final boolean onDoubleTap(MotionEvent event) {
		return false;
	}

	public final boolean onDoubleTapEvent(MotionEvent event) {
		// 双击抬起时发送双击事件
		if (event.getAction() == MotionEvent.ACTION_UP) {
			outer.dispatchEvent(new InputEvent("MouseDoubleClick"));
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
		if (outer.mode == 2) {
			outer.dragging = true;
			outer.lastEvent = MotionEvent.obtain(e);
			outer.pressHeld = true;
			VibrateUtil.vibrate(outer.context);
			outer.dispatchEvent(new InputEvent("PptDrawDown"));
			
			com.a.a.a.a(XpptApp.getActivityStack().getCurrentActivity(), "XPPT_graffiti_Draw");
		}
	}

	public final boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		if(!outer.dragging) {
			outer.dispatchEvent(new InputEvent("MouseMove", (int) -distanceX, (int) -distanceY));
		}

		return true;
	}

	public final void onShowPress(MotionEvent e) {
	}

	public final boolean onSingleTapConfirmed(
			MotionEvent event) {

		outer.dispatchEvent(new InputEvent("MouseLeftClick"));

		return true;
	}

	public final boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
