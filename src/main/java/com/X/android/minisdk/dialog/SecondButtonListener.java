package com.X.android.minisdk.dialog;

import android.view.View;

/**
 * Same rule as FirstButtonListener, for the negative button.
 */
final class SecondButtonListener implements View.OnClickListener {
    final CommonDialog dialog;

    SecondButtonListener(CommonDialog dialog) {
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
