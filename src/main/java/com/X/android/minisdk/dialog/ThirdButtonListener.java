package com.X.android.minisdk.dialog;

import android.view.View;

/**
 * Same rule as FirstButtonListener, for the neutral button.
 */
final class ThirdButtonListener implements View.OnClickListener {
    final CommonDialog dialog;

    ThirdButtonListener(CommonDialog dialog) {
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
