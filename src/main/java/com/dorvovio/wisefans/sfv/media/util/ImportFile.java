package com.dorvovio.wisefans.sfv.media.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImportFile {
	/** Synchronous GET of url saved as ImageUntils.getMediaLocationFolder() + fileName; false on failure. */
	public static boolean fetchImage(String url, String fileName) {
		File file = new File(ImageUntils.getMediaLocationFolder() + fileName);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			file.delete();
			return false;
		}
	}
}
