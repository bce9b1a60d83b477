/*
 * Deletes a directory tree depth-first, removing each directory's contents before the directory
 * itself, because File.delete fails on a non-empty directory.
 */
package com.raldelor.client.util;

import java.io.File;

public class FileUtils {

	/** Deletes a folder with everything in it. */
	public static void rmDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					rmDir(file);
				} else {
					file.delete();
				}
			}
		}
		dir.delete();
	}
}
