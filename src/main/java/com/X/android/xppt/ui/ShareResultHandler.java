/*
 * Maps share result codes to feedback on the OAuth screen. Codes 1, 3 and 4 show success,
 * repeated-content or unknown-error toasts. Code 2 blanks the stored sinaSecret preference and
 * finishes the activity.
 */
package com.X.android.xppt.ui;

import android.os.Handler;
import android.os.Message;

import com.X.android.minisdk.callback.ToastUtil;
import com.X.android.xppt.R;
import com.X.android.xppt.XpptApp;

final class ShareResultHandler extends Handler
{

    ShareResultHandler(OAuthActivity oauthActivity)
    {
        activity = oauthActivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
        case 1:
            ToastUtil.showToast(activity, (String)activity.getResources().getText(R.string.successtoshare));
            break;
        case 2:
            XpptApp.getPrefs().edit().putString("sinaSecret", "").commit();
            activity.finish();
            break;
        case 3:
            ToastUtil.showToast(activity, (String)activity.getResources().getText(R.string.repeat_content_error));
            break;
        case 4:
            ToastUtil.showToast(activity, (String)activity.getResources().getText(R.string.share_unkonw_exception));
            break;
        default:
            // Any code outside 1 to 4 throws, so senders must stay within these four values.
            throw new RuntimeException("invalid value");
        }
    }

    final OAuthActivity activity;
}
