/*
 * On click it builds a progress dialog that back presses and outside touches cannot close, keeps
 * it in OAuthActivity.progressDialog where other code can reach it, and starts ShareRunnable on a
 * new thread.
 */
package com.X.android.xppt.ui;

import android.view.View;

import com.X.android.xppt.R;
import com.X.android.xppt.ui.dialog.StatusDialog;

final class ShareClickListener implements View.OnClickListener
{

    ShareClickListener(OAuthActivity oauthActivity)
    {
        activity = oauthActivity;
    }

    @Override
    public final void onClick(View view)
    {
        // The dialog is kept on the activity and shown before the worker thread starts, so the
        // share work stays off the click thread.
        activity.progressDialog = new StatusDialog(activity, R.string.now_send_blog);
        // prepare runs before show, so the dialog is never cancelable while it is visible.
        activity.progressDialog.prepare();
        activity.progressDialog.show();
        (new Thread(new ShareRunnable(this))).start();
    }

    final OAuthActivity activity;
}
