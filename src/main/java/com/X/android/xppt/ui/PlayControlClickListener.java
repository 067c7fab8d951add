/*
 * Dispatches taps on the play screen's buttons. The page buttons send previous or next page events
 * and vibrate, and the corner buttons open the connect or share screens. The play button switches
 * between explore and drawing modes by device status. A long-press-to-draw hint counter kept in
 * shared preferences is checked only while bit 2 of the activity's startFlags is clear.
 */
package com.X.android.xppt.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.X.android.framework.ConnectChannel;
import com.X.android.minisdk.callback.ToastUtil;
import com.X.android.minisdk.callback.VibrateUtil;
import com.X.android.xppt.R;
import com.X.android.xppt.XpptApp;
import com.X.android.xppt.input.InputEvent;
import com.a.a.a;

final class PlayControlClickListener implements View.OnClickListener
{

    PlayControlClickListener(PlayActivity playActivity)
    {
        activity = playActivity;
    }

    @Override
    public final void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.button_pre_page:
            Log.e("PlayActivity", "prepage");
            PlayActivity.sendInputEvent(activity, new InputEvent("PptPrevPage"));
            VibrateUtil.vibrate(activity);
            break;
        case R.id.button_play:
        {
            boolean explore = true;
            // A connected device leaves the play button idle. A playing one enters drawing, and any
            // other state enters explore mode.
            int state = activity.connectionManager.getDeviceStatus(activity.device);
            if (state != ConnectChannel.STATUS_CONNECTED)
            {
                if (state == ConnectChannel.STATUS_PLAYING)
                {
                    // Show the long-press-to-draw hint a limited number of times
                    if ((activity.startFlags & 2) == 0)
                    {
                        // An unset counter reads as 5, and each shown toast stores one less, so a
                        // stored 5 gives five hints across separate checks and none once it
                        // reaches 0.
                        int count = XpptApp.getPrefs().getInt("Long_Pressed_To_Draw_Count", 5);
                        if (count > 0)
                        {
                            ToastUtil.showToast(activity, (String)activity.getResources().getText(R.string.long_pressed_to_draw));
                            SharedPreferences.Editor editor = XpptApp.getPrefs().edit();
                            count--;
                            editor.putInt("Long_Pressed_To_Draw_Count", count).commit();
                        }
                        // The bit is set even when no toast was shown, so this activity skips the
                        // counter on later taps while the flag stays set.
                        activity.startFlags = activity.startFlags | 2;
                    }
                    explore = false;
                }
                // The screen's mode is switched locally before the matching PptExplorer or
                // PptPreDraw event is sent to the device.
                PlayActivity.switchMode(activity, explore);
                PlayActivity.sendInputEvent(activity, new InputEvent(explore ? "PptExplorer" : "PptPreDraw"));
            }
            break;
        }
        case R.id.button_next_page:
            Log.e("PlayActivity", "nextpage");
            PlayActivity.sendInputEvent(activity, new InputEvent("PptNextPage"));
            VibrateUtil.vibrate(activity);
            break;
        case R.id.button_top_left:
            activity.openConnectActivity();
            break;
        case R.id.button_top_right:
        {
            a.a(activity, "XPPT_To_Share");
            activity.startActivity(new Intent(activity, ShareActivity.class));
            break;
        }
        default:
            break;
        }
    }

    final PlayActivity activity;
}
