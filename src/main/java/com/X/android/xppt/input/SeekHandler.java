/*
 * Drives repeated page stepping. Each delayed message moves the processor's page one step in its
 * direction, kept between 1 and pageCount, and then re-arms itself.
 */
package com.X.android.xppt.input;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class SeekHandler extends Handler {
	final SeekProcessor processor;

	SeekHandler(SeekProcessor processor) {
		this.processor = processor;
	}

	public final void handleMessage(Message msg) {
		if (this.processor.direction != 0) {
			Message message = new Message();
			message.what = 2;
			int newCurPage = this.processor.curPage;
			// Example: stepping forward at page 10 of 10 keeps the page at 10. The message is
			// still offered and the timer re-armed.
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
			// The new page is committed only when the sink accepts the message. A refusal ends the
			// repeating loop.
			if (this.processor.sink.offer(message)) {
				this.processor.curPage = newCurPage;
				this.processor.handler.sendEmptyMessageDelayed(0, 250L);
			}
		}
	}
}
