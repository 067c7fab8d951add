/*
 * Handler that turns each message 1 into one PptCurPage request to the device and ignores every
 * other message.
 */
package com.X.android.xppt.ui;

import android.os.Handler;
import android.os.Message;

import com.X.android.xppt.input.InputEvent;

final class PlayPageHandler extends Handler
{

    PlayPageHandler(PlayActivity playActivity)
    {
        activity = playActivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        if(1 == message.what)
            PlayActivity.sendInputEvent(activity, new InputEvent("PptCurPage"));
    }

    final PlayActivity activity;
}
