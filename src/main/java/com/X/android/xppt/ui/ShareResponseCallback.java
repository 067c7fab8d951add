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
        Log.d("ShareActivity", (new StringBuilder("onFailure msg:")).append(s).toString());
    }

    @Override
    public final void onSuccess(JSONObject jsonobject)
    {
        Log.d("ShareActivity", (new StringBuilder("onSuccess res:")).append(jsonobject.toString()).toString());
    }

    final ShareActivity activity;
}
