/*
 * Declares a two-outcome callback, with one method for success and one for failure.
 */
package com.X.android.minisdk.callback;

public interface TaskCallback {
	void onSuccess();

	void onFailure();
}
