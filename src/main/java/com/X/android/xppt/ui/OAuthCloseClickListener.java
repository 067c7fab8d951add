package com.X.android.xppt.ui;

import android.view.View;

/**
 * Closes the OAuth activity on click and does nothing else.
 */
final class OAuthCloseClickListener implements View.OnClickListener
{

    OAuthCloseClickListener(OAuthActivity oauthActivity)
    {
        activity = oauthActivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.finish();
    }

    final OAuthActivity activity;
}
