package com.X.android.xppt.ui;

import com.X.android.xppt.input.InputEvent;
import com.X.android.xppt.input.InputEventListener;

/**
 * Forwards every input event unchanged to the play activity through PlayActivity.sendInputEvent.
 */
final class PlayEventListener implements InputEventListener
{

    PlayEventListener(PlayActivity playActivity)
    {
        activity = playActivity;
    }

    @Override
    public final void onInputEvent(InputEvent event)
    {
        PlayActivity.sendInputEvent(activity, event);
    }

    final PlayActivity activity;
}
