package com.X.android.xppt.ui;

/**
 * Runs OAuthActivity.shareToMicroblog for the listener's activity on the thread it is started on.
 */
final class ShareRunnable implements Runnable
{

    ShareRunnable(ShareClickListener2 share2)
    {
        listener = share2;
    }

    @Override
    public final void run()
    {
        OAuthActivity.shareToMicroblog(listener.activity);
    }

    final ShareClickListener2 listener;
}
