/*
 * Long-press handler for the page buttons that starts seeking in the controller and detaches the
 * page query listener until PlayMessageHandler registers it again.
 */
package com.X.android.xppt.ui;

import android.view.View;

import com.X.android.xppt.R;

final class PageLongClickListener
    implements View.OnLongClickListener
{

    PageLongClickListener(PlayActivity playActivity)
    {
        activity = playActivity;
    }

    @Override
    public final boolean onLongClick(View view)
    {
        int direction;
        // The next-page button seeks forward (+1), and any other view seeks backward (-1).
        if(view.getId() == R.id.button_next_page)
            direction = 1;
        else
            direction = -1;
        activity.pptController.startSeek(direction);
        activity.pageQueryClient.unregisterListener();
        // Returning true consumes the long press.
        return true;
    }

    final PlayActivity activity;
}
