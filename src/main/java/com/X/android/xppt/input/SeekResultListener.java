/*
 * Accepts only the first PptCurPage result of each seek and stores its current page and page count
 * in the processor. If the numbers are consistent and a direction is set, it takes the first step
 * exactly as SeekHandler does. When the sink accepts that step, it hands the repeating steps to
 * the handler.
 */
package com.X.android.xppt.input;

import android.os.Message;
import android.util.Log;

import com.X.android.framework.QueryResultEntity;
import com.X.android.framework.core.client.QueryResultListener;

final class SeekResultListener implements QueryResultListener {
	final SeekProcessor processor;

	SeekResultListener(SeekProcessor processor) {
		this.processor = processor;
	}

	@Override
	public final void onQueryResultReceived(QueryResultEntity entity) {
		// Later page reports are ignored until stopSeek clears the flag, so they cannot reset
		// curPage in the middle of a seek.
		if((entity.getCmdString().equals("PptCurPage")) && !this.processor.pageReceived) {
			
			this.processor.pageReceived = true;
			this.processor.curPage = entity.getResultL();
			this.processor.pageCount = entity.getResultM();
			Log.d("SeekProcessor", "result:" + entity.getCmdString() + ","
					+ entity.getResultL() + "," + entity.getResultM());

			// Example: 0 of 10 or 12 of 10 fails this check, so no step is taken and no timer
			// starts.
			if ((this.processor.curPage > 0)
					&& (this.processor.pageCount > 0)
					&& (this.processor.curPage <= this.processor.pageCount)) {

				if (this.processor.direction != 0) {
 					Message message = new Message();
					message.what = 2;
					int newCurPage = this.processor.curPage;
					if (this.processor.direction == 1) { // 前进
						if (this.processor.curPage < this.processor.pageCount) {
							newCurPage = this.processor.curPage + 1;
						}
					} else if (this.processor.curPage > 1) { // 后退
						newCurPage = this.processor.curPage - 1;
					}
					message.arg1 = newCurPage;
					message.arg2 = this.processor.pageCount;
					Log.w("SeekProcessor", "updateCurPage:" + newCurPage);
					if (this.processor.sink.offer(message)) {
						this.processor.curPage = newCurPage;
						this.processor.handler.sendEmptyMessageDelayed(0, 250L);
					}
				}
			}
		}
	}
}
