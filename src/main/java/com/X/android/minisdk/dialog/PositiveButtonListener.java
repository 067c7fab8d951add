/*
 * Click handler the dialog holds for its positive button; positiveListener is read at click time,
 * not at construction, so the null check covers a dialog whose positive listener was never set.
 */
package com.X.android.minisdk.dialog;

import android.view.View;

/**
 * Runs the positive listener and then always cancels the dialog, even when no listener was set.
 */
final class PositiveButtonListener implements View.OnClickListener{
    final CommonDialog dialog;

    PositiveButtonListener(CommonDialog dialog) {
        this.dialog=dialog;
    }

    @Override
    public final void onClick(View v) {
        if(dialog.positiveListener!=null){
            dialog.positiveListener.onClick(v);
        }
        // Cancel runs after the user listener, so the listener still sees the dialog's views
        // intact.
        dialog.cancel();
    }

}
