/*
 * A plain data holder with public fields and no behaviour; status and every URL are kept as the
 * strings given.
 */
package com.dorvovio.wisefans.sfv.store;

/** A shop of the store page, with its page URL per language. */
public class StoreItem {
	public String status;
	public String shopName;
	public String url;
	public String urlEn;
	public String urlFr;
	public String urlDe;
	public String urlIt;
}
