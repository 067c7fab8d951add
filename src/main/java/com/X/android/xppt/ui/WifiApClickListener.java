/*
 * Click handler that starts the network step chosen by mode: 1 turns Wi-Fi on and asks the service
 * to connect, and 2 or 3 ask the service to set up an access point.
 */
package com.X.android.xppt.ui;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;

import com.X.android.xppt.R;

final class WifiApClickListener implements View.OnClickListener
{

    WifiApClickListener(MainActivityBase activityBase, int mode)
    {
        activity = activityBase;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view)
    {
        try {
            if(mode == 1) {
                ((WifiManager)activity.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
                activity.connectionManager.getService().connectWifi();
                activity.showConnectDialog(R.string.openning_wifi_wait);
            } else if (mode == 2 || mode == 3) {
                activity.connectionManager.getService().establishAp();
                activity.showConnectDialog(R.string.openning_wifiap_wait);
            }
        }
        catch (Exception e)
        {
            // Any step that throws skips its waiting dialog, and modes other than 1, 2 and 3 do
            // nothing.
            e.printStackTrace();
        }
    }

    final MainActivityBase activity;
    private final int mode;
}
