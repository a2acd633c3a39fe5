/*
 * A serializable id-and-name pair with plain getters and setters, extended by club models such as
 * About.
 */
package com.dorvovio.wisefans.sfv.common;

import java.io.Serializable;

/** An id and a name, the base of the club's titles and cups. */
public class Item implements AdapterItem, Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
