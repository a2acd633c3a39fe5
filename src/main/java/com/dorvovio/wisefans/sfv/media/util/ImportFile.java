/*
 * Downloads a URL into the media folder under a given name, blocking the caller until it finishes.
 */
package com.dorvovio.wisefans.sfv.media.util;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ImportFile {
	/** Synchronous GET of url saved as ImageUntils.getMediaLocationFolder() + fileName; false on failure. */
	public static boolean fetchImage(String url, String fileName) {
		File file = new File(ImageUntils.getMediaLocationFolder() + fileName);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			// REPLACE_EXISTING overwrites an earlier copy. On any failure the catch deletes the
			// file, so no truncated image stays under that name.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			in.close();
			return true;
		} catch (Exception e) {
			file.delete();
			return false;
		}
	}
}
