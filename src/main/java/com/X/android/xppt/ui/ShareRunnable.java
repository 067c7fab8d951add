package com.X.android.xppt.ui;

/**
 * Runs OAuthActivity.shareToMicroblog for the listener's activity on the thread it is started on.
 */
final class ShareRunnable implements Runnable
{

    ShareRunnable(ShareClickListener clickListener)
    {
        listener = clickListener;
    }

    @Override
    public final void run()
    {
        OAuthActivity.shareToMicroblog(listener.activity);
    }

    final ShareClickListener listener;
}
