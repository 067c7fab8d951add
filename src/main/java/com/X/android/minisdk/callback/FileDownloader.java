/*
 * Fetches a URL into a local file. The constructor hands itself to a new DownloadTask and executes
 * it, and the task then calls download on a background thread. download removes any existing file
 * and copies the stream in 128-byte chunks. It returns the number of bytes written.
 */
package com.X.android.minisdk.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 初始化的时候会启动下载任务，执行完的时候监听的回调函数会执行
 */
public final class FileDownloader {
	private DownloadTask task;
	/**
	 * Connect timeout in milliseconds (6000); no read timeout is set.
	 */
	private int timeout=6*1000;

	FileDownloader(URL url,String targetFilePath,DownloadListener listener) {
		task=new DownloadTask(this,listener);
		task.execute(url,targetFilePath);
	}
	public final Long download(URL url,String targetFilePath) throws IOException{
		File target=new File(targetFilePath);
		if(target.exists()){
			target.delete();
		}else{
			target.createNewFile();
		}
		URLConnection con=url.openConnection();
		con.setConnectTimeout(timeout);
		con.connect();
		InputStream stream=con.getInputStream();
		long downloadSize=0;

		if(stream!=null){
			// Both streams are closed when the copy ends or fails.
			try(stream;FileOutputStream os=new FileOutputStream(target)){
				byte[] buffer=new byte[128];
				int len=0;
				// read blocks until at least one byte is available, so only the -1 end-of-stream
				// result ends the loop.
				while((len=stream.read(buffer))>0){
					os.write(buffer, 0, len);
					downloadSize+=len;
				}
			}
		}else{
			throw new RuntimeException("stream is null");
		}

		return downloadSize;
	}

}
