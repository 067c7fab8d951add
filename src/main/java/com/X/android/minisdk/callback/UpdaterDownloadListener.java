/*
 * Turns a finished download into an install request: the path becomes a file Uri tagged with the
 * APK MIME type, started from the updater's context.
 */
package com.X.android.minisdk.callback;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Asks Android to install the downloaded APK once the download has finished.
 */
final class UpdaterDownloadListener extends DownloadListener {
	final Updater updater;

	UpdaterDownloadListener(Updater updater) {
		this.updater = updater;
	}

	@Override
	public final void onFinished(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// Without NEW_TASK, startActivity throws when the updater's context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		updater.context.startActivity(intent);
	}
}
