package com.X.android.xppt.ui;

import android.util.Log;

import com.X.android.minisdk.rpc.RpcCallback;

import org.json.JSONObject;

/**
 * Only logs the share reply. Neither success nor error touches the activity or its UI.
 */
final class ShareResponseCallback extends RpcCallback
{

    ShareResponseCallback(ShareActivity shareactivity)
    {
        activity = shareactivity;
    }

    @Override
    public final void onError(String s)
    {
        Log.d("ShareActivity", "onFailure msg:" + s);
    }

    @Override
    public final void onSuccess(JSONObject jsonobject)
    {
        Log.d("ShareActivity", "onSuccess res:" + jsonobject.toString());
    }

    final ShareActivity activity;
}
