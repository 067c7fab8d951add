/*
 * Declares no swipe callbacks of its own; it only keeps a reference to the play activity.
 */
package com.X.android.xppt.ui;

import com.X.android.xppt.input.SwipeListener;

final class PlayEventAdapter implements SwipeListener
{

    PlayEventAdapter(PlayActivity playActivity)
    {
        activity = playActivity;
    }

    final PlayActivity activity;
}
