/*
 * Base listener: DownloadTask calls onFinished with the saved path once a download succeeds.
 */
package com.X.android.minisdk.callback;

/**
 * 继承这个类定义下载完成后的操作
 *
 */

public abstract class DownloadListener {

    public void onFinished(String path) {

    }

}
