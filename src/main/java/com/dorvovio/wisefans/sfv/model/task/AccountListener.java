/*
 * onSuccess reports a completed account call, and onFail reports its failure with a message.
 */
package com.dorvovio.wisefans.sfv.model.task;

/** Result of an account call, delivered on the UI thread. */
public interface AccountListener {
	void onSuccess();

	void onFail(String msg);
}
