/*
 * Keeps one static index, so every instance shares it; -1 means none has been saved.
 */
package com.dorvovio.wisefans.sfv.common;

/** State of the home screen for as long as the app runs: the last news shown in its tile. */
public class LiveHomeSession {
	private static int sLastNewsIdx = -1;

	public int getLastNewsIdx() {
		return sLastNewsIdx;
	}

	public void saveLastNewsIndex(int index) {
		sLastNewsIdx = index;
	}
}
