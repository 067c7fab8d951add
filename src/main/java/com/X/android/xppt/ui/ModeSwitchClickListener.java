/*
 * Click handler that, only when built with mode 1, asks the activity for confirm dialog 3; with
 * any other mode the click does nothing.
 */
package com.X.android.xppt.ui;

import android.view.View;

final class ModeSwitchClickListener implements View.OnClickListener
{

    ModeSwitchClickListener(MainActivityBase activityBase, int mode)
    {
        activity = activityBase;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view)
    {
        if(mode == 1)
            activity.promptConfirmDialog(3);
    }

    final MainActivityBase activity;
    private final int mode;
}
