/*
 * Click handler for the dialog's negative button; it reads negativeListener on each click, so a
 * listener set or cleared after wiring still takes effect, and the dialog is cancelled either way.
 */
package com.X.android.minisdk.dialog;

import android.view.View;

/**
 * Same rule as PositiveButtonListener, for the negative button.
 */
final class NegativeButtonListener implements View.OnClickListener {
    final CommonDialog dialog;

    NegativeButtonListener(CommonDialog dialog) {
        this.dialog=dialog;
    }

    @Override
    public final void onClick(View v) {
        if(dialog.negativeListener!=null){
            dialog.negativeListener.onClick(v);
        }
        dialog.cancel();
    }

}
