/*
 * Takes a Message and reports acceptance; page stepping advances only on true.
 */
package com.X.android.xppt.input;

import android.os.Message;

public interface MessageSink {
	public boolean offer(Message message);
}
