package org.lorralix.util;

import java.io.File;

public final class FileUtils {

	private FileUtils() {
	}

	/** Deletes the file, or the directory with all it holds; true when nothing is left. */
	public static boolean deleteFile(String path) {
		return path != null && delete(new File(path));
	}

	private static boolean delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		return f.delete() || !f.exists();
	}
}
