/*
 * Wired to the neutral button, it looks up neutralListener on each click, so changing that
 * listener later needs no rewiring; cancel follows whether or not one was set.
 */
package com.X.android.minisdk.dialog;

import android.view.View;

/**
 * Same rule as PositiveButtonListener, for the neutral button.
 */
final class NeutralButtonListener implements View.OnClickListener {
    final CommonDialog dialog;

    NeutralButtonListener(CommonDialog dialog) {
        this.dialog=dialog;
    }

    @Override
    public final void onClick(View v) {
        if(dialog.neutralListener!=null){
            dialog.neutralListener.onClick(v);
        }
        dialog.cancel();
    }

}
