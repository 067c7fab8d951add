package com.X.android.xppt.ui;

import android.os.Message;
import android.util.Log;

import com.X.android.minisdk.callback.VibrateUtil;
import com.X.android.xppt.input.InputEvent;
import com.X.android.xppt.input.MessageSink;

/**
 * Message sink for the play screen's seek loop. Message 2 shows the page counter while a page
 * button is held and ends seeking once both are released. Message 3 sends the device to the
 * controller's current page, and message 8 asks for the current page.
 */
final class PlayMessageHandler implements MessageSink
{

    PlayMessageHandler(PlayActivity playActivity)
    {
        activity = playActivity;
    }

    @Override
    public final boolean offer(Message message)
    {
        boolean keepRepeating = true;
        switch (message.what)
        {
        case 2:
            // Once both page buttons are released, stop seeking and resume page polling
            if (!activity.preButton.isPressed() && !activity.nextButton.isPressed())
            {
                // Order: stop the controller's seek, register the page listener again, then queue
                // message 1 one second later.
                activity.pptController.stopSeek();
                activity.pageQueryClient.registerListener(activity.pageListener);
                activity.handler.sendEmptyMessageDelayed(1, 1000L);
                // This is the only path that returns false; every other message, unknown ones
                // included, returns true.
                keepRepeating = false;
                break;
            }
            // While a button is still held, arg1 and arg2 form the counter, so 4 and 12 show as
            // "4/12".
            activity.pageIndexView.setText(message.arg1 + "/" + message.arg2);
            break;
        case 3:
            Log.e("PlayActivity", "seektopage:" + activity.pptController.getCurPage());
            PlayActivity.sendInputEvent(activity, new InputEvent("PptGotoPage", activity.pptController.getCurPage()));
            VibrateUtil.vibrate(activity);
            break;
        case 8:
            PlayActivity.sendInputEvent(activity, new InputEvent("PptCurPage"));
            break;
        default:
            break;
        }
        return keepRepeating;
    }

    final PlayActivity activity;
}
