package com.welrozo.voice.utile;

import java.io.File;

/**
 * File helpers of the settings' cache entry.
 */
public class FileUtils {

	/** Deletes everything under path, and path itself when deleteThisPath is true. */
	public void deleteFolderFile(String path, boolean deleteThisPath) {
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFolderFile(f.getAbsolutePath(), true);
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}

	/** Bytes in a file, or in everything under a directory; 0 when it does not exist. */
	public long getFileSize(File file) throws Exception {
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += getFileSize(f);
		}
		return size;
	}
}
