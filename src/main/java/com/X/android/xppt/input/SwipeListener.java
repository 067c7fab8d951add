package com.X.android.xppt.input;

/**
 * 摇晃事件响应
 */
public interface SwipeListener {
}
