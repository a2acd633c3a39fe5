/*
 * Fetches the RSS text with Transporter.call and walks it with a pull parser: each item start tag
 * begins a new News, and each later start tag's text is set into the field of that name through
 * Transporter.set.
 */
package com.dorvovio.wisefans.sfv.model.task;

import android.util.Xml;

import com.dorvovio.wisefans.sfv.model.vo.News;
import com.dorvovio.wisefans.sfv.util.Utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The news feed of a category (0 or 1, the values a news push maps to) from the server's RSS: each
 * item holds one element per News field. An empty lang means the app's language.
 */
public class RSSPaser {
	private int category;
	private String lang;

	public RSSPaser(int category, String lang) {
		this.category = category;
		this.lang = lang;
	}

	public List<News> loadXmlFromNetwork() throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(Transporter.call("/news/rss?category=" + category + "&lang="
				+ (lang.length() > 0 ? lang : Utils.getLanguageforRequest()), null)));
		List<News> list = new ArrayList<News>();
		News news = null;
		// Elements before the first item, such as the channel's own title, are skipped because
		// news is still null.
		for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
			if (e == XmlPullParser.START_TAG && parser.getName().equals("item")) {
				news = new News();
				list.add(news);
			} else if (e == XmlPullParser.START_TAG && news != null) {
				try {
					Transporter.set(news, parser.getName(), parser.nextText());
				} catch (Exception ex) {
					// A failure setting a field, such as a number that does not parse, surfaces as
					// an IOException wrapping it.
					throw new IOException(ex);
				}
			}
		}
		return list;
	}
}
