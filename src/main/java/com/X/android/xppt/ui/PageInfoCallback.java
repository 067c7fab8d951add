package com.X.android.xppt.ui;

import com.X.android.framework.QueryResultEntity;
import com.X.android.framework.core.client.QueryResultListener;

final class PageInfoCallback
    implements QueryResultListener
{

    PageInfoCallback(PlayActivity playActivity)
    {
        activity = playActivity;
    }

    @Override
    public final void onQueryResultReceived(QueryResultEntity result)
    {
        // Replies are ignored while seeking, and that pauses the one-second poll loop until
        // seeking stops.
        if(result.getCmdString().equals("PptCurPage") && !activity.pptController.isSeeking())
        {
            // A page of zero or less clears the label. Otherwise it reads L/M; for example 4 and
            // 20 give "4/20".
            if(result.getResultL() > 0)
                activity.pageIndexView.setText(result.getResultL() + "/" + result.getResultM());
            else
                activity.pageIndexView.setText("");
            // One poll is queued at a time, so a seek's end that queues one too adds no second loop.
            activity.handler.removeMessages(1);
            activity.handler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    final PlayActivity activity;
}
