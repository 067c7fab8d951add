package com.X.android.xppt.ui;

import android.view.View;

import com.X.android.framework.DeviceEntity;
import com.X.android.xppt.ui.dialog.PasswordDialog;

/**
 * Starts a connection to the chosen device with the password entered in the dialog.
 */
final class DeviceConnectClickListener implements View.OnClickListener
{

    DeviceConnectClickListener(MainActivityBase activityBase, DeviceEntity deviceEntity, PasswordDialog passwordDialog)
    {
        activity = activityBase;
        device = deviceEntity;
        dialog = passwordDialog;
    }

    @Override
    public final void onClick(View view)
    {
        // The dialog's password is read twice: once for the connection, and once for
        // updateSavedPassword along with the device.
        activity.connectionManager.login(device, dialog.getPassword());
        MainActivityBase.updateSavedPassword(device, dialog.getPassword());
    }

    final MainActivityBase activity;
    private final DeviceEntity device;
    private final PasswordDialog dialog;
}
