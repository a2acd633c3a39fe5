/*
 * A serializable news item with its category, text, images, detail address and language.
 */
package com.dorvovio.wisefans.sfv.model.vo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** A news item; createdDate reads "yyyy-MM-dd HH:mm:ss". */
public class News implements Serializable {
	private static final long serialVersionUID = 1L;

	public int newsId;
	public int category;
	public String categoryName;
	public String title;
	public String content;
	public String summary;
	public String thumbnail;
	public String newsDetailUrl;
	public String createdDate;
	public String detailImg;
	public String imgAlt;
	public String lang;

	/** The time of createdDate in milliseconds, 0 when it does not parse; rows and home items share the format. */
	public long getStartTimeByLong(boolean fromDatabase) {
		try {
			// A new formatter is made on each call, so no SimpleDateFormat is shared between
			// threads. "2014-05-01 20:30:00" is read in the device's default time zone. Any
			// failure, including a null createdDate, returns 0.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(createdDate).getTime();
		} catch (Exception e) {
			return 0;
		}
	}
}
