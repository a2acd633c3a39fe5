/*
 * A single-method callback, so it can be written as a lambda; it receives the affected PlayerVO.
 */
package com.dorvovio.wisefans.sfv.players;

import com.dorvovio.wisefans.sfv.model.vo.PlayerVO;

/** A player's favourite flag was flipped on the grid. */
public interface FavoriteListener {
	void onChange(PlayerVO player);
}
