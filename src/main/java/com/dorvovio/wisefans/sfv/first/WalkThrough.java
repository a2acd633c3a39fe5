/*
 * Plain data for one walk-through page, with public fields set by the constructor; it is
 * Serializable, with serialVersionUID fixed at 1.
 */
package com.dorvovio.wisefans.sfv.first;

import java.io.Serializable;

/** A walk-through page: title, image (a drawable id) and text. */
public class WalkThrough implements Serializable {
	private static final long serialVersionUID = 1L;

	public String title;
	public int image;
	public String content;

	public WalkThrough(String title, int image, String content) {
		this.title = title;
		this.image = image;
		this.content = content;
	}
}
