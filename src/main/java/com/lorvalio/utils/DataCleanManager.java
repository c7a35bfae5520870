/*
 * Empties cache folders by walking them depth-first and deleting only regular files, so every
 * directory survives, including the one passed in. The external variant first checks that storage
 * is mounted, because the external cache folder cannot be used otherwise.
 */
package com.lorvalio.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Clears the app's caches: the files in the cache folders and in other folders the app writes.
 * The folders themselves are kept.
 */
public class DataCleanManager {

	/** /data/data/(package)/cache */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/** (external storage)/Android/data/(package)/cache */
	public static void cleanExternalCache(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	/** Deletes every file under directory, sub-folders included; the folders stay. */
	public static void deleteFilesByDirectory(File directory) {
		// Null covers getExternalCacheDir when no storage is usable. A missing path or a plain
		// file is ignored rather than deleted.
		if (directory == null || !directory.exists() || !directory.isDirectory()) {
			return;
		}
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File item : files) {
			if (item.isDirectory()) {
				deleteFilesByDirectory(item);
			} else {
				// The result of delete is not checked, so a file that cannot be removed is passed
				// over without notice.
				item.delete();
			}
		}
	}
}
