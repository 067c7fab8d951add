/*
 * Drives SeekProcessor with a faked PptCurPage reply broadcast and records each message it offers
 * as what:arg1/arg2. One 8:0/0 message comes before any step. The reply sets the start page and
 * the count, and from then on each 250 ms of looper time offers the next page in the seek's
 * direction, held within 1 and the count.
 */
package com.X.android.xppt.input;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Message;

import com.X.android.framework.QueryResultEntity;
import com.X.android.xppt.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The seek's steps and bounds: a page reply starts it, each 250 ms moves one page, within 1..count. */
@RunWith(RobolectricTestRunner.class)
public class SeekTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> offered = new ArrayList<String>();
	private final SeekProcessor seek = new SeekProcessor(app, message -> {
		offered.add(message.what + ":" + message.arg1 + "/" + message.arg2);
		return true;
	});

	private void pageReply(int page, int count) {
		QueryResultEntity result = new QueryResultEntity();
		result.setCmdString("PptCurPage");
		result.setResultL(page);
		result.setResultM(count);
		Intent intent = new Intent("com.X.android.framework.query_result_received");
		intent.putExtra("com.X.android.framework.device_ack_result_id", result.extractBundle());
		app.sendBroadcast(intent);
		// pass(0) delivers the broadcast on the main looper without moving the clock.
		AppHarness.pass(0);
	}

	@Test
	public void forwardStepsEvery250MillisecondsAndStopsAtTheLastPage() {
		seek.startSeek(1);
		pageReply(18, 20);
		AppHarness.pass(250);
		AppHarness.pass(250);
		AppHarness.pass(250);
		// With page 18 of 20, the reply itself offers 19 and the first tick offers 20. The next
		// two ticks stay at 20, giving five entries from three passes.
		assertEquals(List.of("8:0/0", "2:19/20", "2:20/20", "2:20/20", "2:20/20"), offered);
		seek.stopSeek();
		assertEquals(20, seek.getCurPage());
	}

	@Test
	public void backwardStopsAtTheFirstPageAndAnInvalidReplyStartsNothing() {
		seek.startSeek(-1);
		// Page 0 is no valid page, so no step follows, even after 500 ms.
		pageReply(0, 20);
		AppHarness.pass(500);
		assertEquals(List.of("8:0/0"), offered);
		seek.stopSeek();

		offered.clear();
		seek.startSeek(-1);
		pageReply(2, 20);
		AppHarness.pass(250);
		// Going back from page 2, the reply offers 1 and the tick stays at 1.
		assertEquals(List.of("8:0/0", "2:1/20", "2:1/20"), offered);
	}
}
