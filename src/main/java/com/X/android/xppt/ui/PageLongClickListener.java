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
        int i;
        // Long-pressing next seeks forward (+1); any other view seeks backward (-1). Returning
        // true consumes the long press.
        if(view.getId() == R.id.button_next_page)
            i = 1;
        else
            i = -1;
        activity.pptController.startSeek(i);
        activity.pageQueryClient.unregisterListener();
        return true;
    }

    final PlayActivity activity;
}
