/*
 * RPC callback for sharing that only logs the outcome under the ShareActivity tag: the error
 * message on failure, or the full JSON response on success. It stores the activity but never uses
 * it.
 */
package com.X.android.xppt.ui;

import android.util.Log;

import com.X.android.minisdk.rpc.RpcCallback;

import org.json.JSONObject;

final class ShareResponseCallback extends RpcCallback
{

    ShareResponseCallback(ShareActivity shareActivity)
    {
        activity = shareActivity;
    }

    @Override
    public final void onError(String message)
    {
        Log.d("ShareActivity", "onFailure msg:" + message);
    }

    @Override
    public final void onSuccess(JSONObject response)
    {
        Log.d("ShareActivity", "onSuccess res:" + response.toString());
    }

    final ShareActivity activity;
}
