/*
 * A LinearLayout that limits its own height. After a size change taller than maxHeight, it sets
 * its layout height to maxHeight and requests a new layout. maxHeight starts at 0, which means no
 * limit until setMaxHeight is called, and a new limit only takes effect at the next size change.
 */
package com.X.android.minisdk.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 可最大高度有限制的LinearLayout
 */
public class XLinearLayout extends LinearLayout {
    private int maxHeight;
    public XLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setMaxHeight(int h) {
        maxHeight = h;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (maxHeight > 0 && h>maxHeight) {
            getLayoutParams().height = maxHeight;
            requestLayout();
        }
    }
}
