/*
 * Finishes the activity it was built with on any click; no result is set, so a caller that started
 * it for a result receives RESULT_CANCELED.
 */
package com.X.android.xppt.ui;

import android.app.Activity;
import android.view.View;

/**
 * Closes its screen on click and does nothing else.
 */
final class CloseClickListener implements View.OnClickListener
{

    CloseClickListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.finish();
    }

    final Activity activity;
}
