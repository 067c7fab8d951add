package com.X.android.xppt.ui;

import android.view.View;

/**
 * Closes the OAuth activity on click and does nothing else.
 */
final class CloseClickListener2 implements android.view.View.OnClickListener
{

    CloseClickListener2(OAuthActivity oauthactivity)
    {
        activity = oauthactivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.finish();
    }

    final OAuthActivity activity;
}
