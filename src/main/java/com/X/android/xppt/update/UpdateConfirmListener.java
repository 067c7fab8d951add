/*
 * Runs when the user confirms the update. It shows a wait dialog and starts an Updater that
 * downloads from the URL in the reply's message field into ".Xppt.apk". Any failure, such as a
 * missing field or a malformed URL, is only printed.
 */
package com.X.android.xppt.update;

import android.content.Context;
import android.view.View;

import com.X.android.minisdk.callback.Updater;
import com.X.android.xppt.R;
import com.X.android.xppt.ui.dialog.AppDialog;

import java.io.File;
import java.net.URL;

import org.json.JSONObject;

final class UpdateConfirmListener implements View.OnClickListener {
	final UpdateCallback callback;

	private final Context context;

	private final JSONObject info;

	UpdateConfirmListener(UpdateCallback caller, Context context,
			JSONObject info) {
		this.callback = caller;
		this.context = context;
		this.info = info;
	}

	public final void onClick(View v) {
		try {
			com.a.a.a.a(context, "XPPT_Update");
			AppDialog dialog = new AppDialog(context, (String) context.getResources()
					.getText(R.string.downloading_apk_please_wait));
			dialog.setPositiveButton(context.getResources().getText(R.string.download_background), null);
			dialog.show();
			// The app's own files folder: other apps cannot replace the package there before install.
			Updater updater = new Updater(new URL(info.getString("message")),
					new File(context.getExternalFilesDir(null), ".Xppt.apk").getPath(), context);
			// If getExternalFilesDir returned null, as it can when shared storage is unavailable,
			// the target path above is just the bare file name.
			updater.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
