/*
 * Plain bean for a team: a name and a logo link, both strings, null until set.
 */
package com.dorvovio.wisefans.sfv.match.model;

public class Team {
	private String name;
	private String logoLink;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getLogoLink() { return logoLink; }
	public void setLogoLink(String logoLink) { this.logoLink = logoLink; }
}
