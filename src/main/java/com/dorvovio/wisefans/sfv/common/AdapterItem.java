/*
 * Read-write id and name contract; AdapterViewFragment bounds its item type by it.
 */
package com.dorvovio.wisefans.sfv.common;

public interface AdapterItem {
	
	public void setId(String id);
	
	public String getId();
	
	public void setName(String name);
	
	public String getName();
}
