/*
 * Callback reporting whether a data load ended in success.
 */
package com.dorvovio.wisefans.sfv.media;

public interface LoadDataFinish {
	public void loadFinish(boolean isSuccess);
}
