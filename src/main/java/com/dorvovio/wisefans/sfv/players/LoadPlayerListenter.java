/*
 * Three outcomes of a player load are required. onChangePlayerListNotify has an empty default
 * body, so implementers may leave it out.
 */
package com.dorvovio.wisefans.sfv.players;

/** What a player load reports, on the UI thread; list changes reach only those that want them. */
public interface LoadPlayerListenter {
	void onDataLoaded();

	void onDataLoadFail();

	void onPlayerLoadLocalError();

	default void onChangePlayerListNotify() {
	}
}
