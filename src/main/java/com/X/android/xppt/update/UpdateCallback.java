/*
 * Handles the update-check reply. Errors are only logged. Success shows a confirm dialog on the
 * current activity, and its positive button passes the reply to UpdateConfirmListener to download
 * the package.
 */
package com.X.android.xppt.update;

import android.content.Context;
import android.util.Log;

import com.X.android.minisdk.rpc.RpcCallback;
import com.X.android.xppt.R;
import com.X.android.xppt.XpptApp;
import com.X.android.xppt.ui.dialog.AppDialog;

import org.json.JSONObject;

final class UpdateCallback extends RpcCallback {
	@Override
	public final void onError(String error) {
		Log.d("XpptCheckUpdate", "onFailure msg:" + error);
	}

	@Override
	public final void onSuccess(JSONObject msg) {
		// Requires a current activity; if none is set, context is null here.
		Context context = XpptApp.getActivityStack().getCurrentActivity();
		AppDialog dialog = new AppDialog(context, (String) context
				.getResources().getText(R.string.newversion_found_tip));
		dialog.setPositiveButton(context.getResources().getText(
				R.string.confirm), new UpdateConfirmListener(this,
				context, msg));
		dialog.setNeutralButton(context.getResources()
				.getText(R.string.cancel), null);
		dialog.show();
	}
}
