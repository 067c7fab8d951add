/*
 * Extends the framework's default connection-channel callbacks so each event runs the base
 * handling first, then updates the activity's connect button and dialogs. A login with a non-zero
 * result reopens the password prompt. A zero result swaps in a checking dialog that stays until
 * the server version check closes it and hands the result to onConnectResult.
 */
package com.X.android.xppt.ui;

import android.os.RemoteException;

import com.X.android.framework.DeviceEntity;
import com.X.android.framework.core.client.DefaultConnectChannelControl;
import com.X.android.xppt.R;

final class ConnectionStateListener extends DefaultConnectChannelControl
{

    ConnectionStateListener(MainActivityBase activityBase)
    {
        activity = activityBase;
    }

    @Override
    public final void onConnected(DeviceEntity device)
    {
        super.onConnected(device);
        activity.updateConnectButton();
        activity.dismissDialog();
    }

    @Override
    public final void onLoggedIn(DeviceEntity device, int result)
    {
        super.onLoggedIn(device, result);
        // Any non-zero result counts as a refused login, so the dialog is closed before the
        // password prompt opens for the same device.
        if (result != 0)
        {
            activity.dismissDialog();
            activity.showPasswordDialog(device);
            activity.updateConnectButton();
        } else
        {
            activity.showConnectDialog(R.string.checking);
        }
    }

    @Override
    public final void onServiceConnected()
    {
        super.onServiceConnected();
        activity.refreshState();
        try
        {
            // The progress dialog is closed only when the service reports Wi-Fi connect state 0; a
            // failed remote call is printed and leaves the dialog open.
            if (activity.connectionManager.getService().getWifiConnectState() == 0)
                activity.dismissDialog();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public final void onConnectFailed(DeviceEntity device)
    {
        super.onConnectFailed(device);
        activity.updateConnectButton();
        activity.dismissDialog();
        activity.showAlertDialog(R.string.connect_fail);
    }

    @Override
    public final void onServerVersionChecked(DeviceEntity device, int result)
    {
        super.onServerVersionChecked(device, result);
        activity.dismissDialog();
        activity.onConnectResult(device, result);
    }

    @Override
    public final void onDisconnected(DeviceEntity device)
    {
        super.onDisconnected(device);
        activity.updateConnectButton();
        activity.dismissDialog();
    }

    @Override
    public final void onDeviceUpdated(DeviceEntity device)
    {
        super.onDeviceUpdated(device);
        activity.updateConnectButton();
        activity.showConnectDialog(R.string.reconnecting_wait);
    }

    final MainActivityBase activity;
}
