/*
 * Runs FileDownloader.download on an AsyncTask background thread, using the URL and path given to
 * execute, then reports on the main thread. An IOException leaves the size null, and onPostExecute
 * skips the listener in that case. Any returned size, even 0, triggers onFinished.
 */
package com.X.android.minisdk.callback;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URL;

final class DownloadTask extends AsyncTask {
	private DownloadListener listener;
	final FileDownloader	downloader;
	private String savePath;

	DownloadTask(FileDownloader downloader,DownloadListener listener) {
		super();
		this.downloader=downloader;
		this.listener=listener;
	}

	private Long download(Object... obj) {
		URL url=(URL) obj[0];
		// Kept in a field so that onPostExecute can hand the path to the listener.
		savePath=(String) obj[1];
		Long size = null;
		try {
			size = downloader.download(url,savePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return size;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return download(params);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Long size=(Long) result;
		if(size!=null){
			listener.onFinished(savePath);
		}
	}

}
