/*
 * Each call to start constructs a new FileDownloader, which begins downloading at once. Calling
 * start twice runs two downloads to the same path, and completion goes to the listener created
 * with this object.
 */
package com.X.android.minisdk.callback;

import android.content.Context;

import java.net.URL;

public final class Updater {
	private DownloadListener listener=new UpdaterDownloadListener(this);
	private String savePath;
	private URL	url;
	Callback callback;
	Context context;

	public Updater(URL url,String savePath,Context context) {
		this.context=context;
		this.url=url;
		this.savePath=savePath;
	}

	public final void start() {
		new FileDownloader(url,savePath,listener);
	}

}
