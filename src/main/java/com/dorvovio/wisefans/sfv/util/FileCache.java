/*
 * Keeps text under a name as a file in the app's cache directory, read and written whole as UTF-8.
 * The system may delete cache files, and reading a missing one throws IOException.
 */
package com.dorvovio.wisefans.sfv.util;

import com.dorvovio.wisefans.sfv.app.WISeFansApp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Named text files (raw server replies) in the app's cache folder. */
public class FileCache {
	public static File getFile(String name) {
		return new File(WISeFansApp.getContext().getCacheDir(), name);
	}

	public static boolean checkFile(String name) {
		return getFile(name).isFile();
	}

	public static String readFileAsString(String name) throws IOException {
		return new String(Files.readAllBytes(getFile(name).toPath()), "UTF-8");
	}

	public static void writeFile(String name, String text) throws IOException {
		// Files.write replaces any existing content, so each write keeps only the newest text.
		Files.write(getFile(name).toPath(), text.getBytes("UTF-8"));
	}
}
