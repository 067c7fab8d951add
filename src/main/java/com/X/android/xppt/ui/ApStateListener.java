/*
 * Relays Wi-Fi connection and access-point setup results from the framework to the owning
 * activity. Every callback first closes the activity's progress dialog and then shows an outcome.
 */
package com.X.android.xppt.ui;

import com.X.android.framework.core.WifiConnectListener;
import com.X.android.xppt.R;

final class ApStateListener implements WifiConnectListener
{

    ApStateListener(MainActivityBase activityBase)
    {
        activity = activityBase;
    }

    @Override
    public final void onWifiConnected()
    {
        activity.dismissDialog();
        // Only a ConnectActivity gets its state refreshed on success; other activities just lose
        // the progress dialog.
        if (activity instanceof ConnectActivity)
            ((ConnectActivity)activity).refreshState();
    }

    @Override
    public final void onWifiConnectFail()
    {
        activity.dismissDialog();
        activity.promptConfirmDialog(2);
    }

    @Override
    public final void onApEstablished()
    {
        activity.dismissDialog();
        activity.showAlertDialog(R.string.establish_ap_successed);
    }

    @Override
    public final void onApEstablishFail()
    {
        activity.dismissDialog();
        activity.showAlertDialog(R.string.establish_ap_failed);
    }

    final MainActivityBase activity;
}
