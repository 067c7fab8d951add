/*
 * Runs a continuous page seek in one direction. startSeek listens for query results and sends
 * message 8 to the sink. The first current-page result seeds the page numbers and takes the first
 * step, and SeekHandler then steps every 250 ms. stopSeek halts the loop, sends message 3 and
 * resets the flags.
 */
package com.X.android.xppt.input;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.X.android.framework.core.client.QueryResultClient;
import com.X.android.framework.core.client.QueryResultListener;

public final class SeekProcessor {

	Handler handler;
	
	private QueryResultClient resultClient;
	
	private QueryResultListener resultListener;
	
	MessageSink sink;
	
	int curPage;
	
	int pageCount;
	
	/**
	 * 1 steps forward, any other non-zero value steps back, and 0 stops stepping.
	 */
	int direction;
	
	/**
	 * Set by the first page result of a seek and cleared only by stopSeek.
	 */
	boolean pageReceived;
	
	private boolean seeking;

	public SeekProcessor(Context context, MessageSink sink) {
		
		this.handler = new SeekHandler(this);
		this.resultListener = new SeekResultListener(this);
		
		this.direction = 0;
		
		this.resultClient = new QueryResultClient(context);
		this.sink = sink;
	}
	
	public final void stopSeek() {
		this.direction = 0;
		this.resultClient.unregisterListener();
		
		this.handler.removeMessages(0);
		Message msg = new Message();
		msg.what = 3;
		this.sink.offer(msg);
		
		this.seeking = false;
		this.pageReceived = false;
	}
	
	public final void startSeek(int direction) {
		this.seeking = true;
		this.direction = direction;
		this.resultClient.registerListener(this.resultListener);
		
		Message msg = new Message();
		msg.what = 8;
		this.sink.offer(msg);
	}
	
	public final int getCurPage() {
		return this.curPage;
	}
	
	public final boolean isSeeking() {
		return this.seeking;
	}
}
