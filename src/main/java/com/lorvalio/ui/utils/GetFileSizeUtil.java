/*
 * Adds up the bytes of a file or a folder tree and formats a byte count for display. It is reached
 * through a single instance that is created on first use.
 */
package com.lorvalio.ui.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Sizes of files and folders, and their display text (B, KB, MB, GB).
 */
public class GetFileSizeUtil {

	private static GetFileSizeUtil instance;

	public static GetFileSizeUtil getInstance() {
		// The check is not synchronized, so two threads on a first call can each create an
		// instance.
		if (instance == null) {
			instance = new GetFileSizeUtil();
		}
		return instance;
	}

	/** Bytes of all files under dir (0 for a missing folder); a plain file gives its own size. */
	public long getDirFileSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		// listFiles returns null for a folder that can't be read, and that folder then counts as 0
		// bytes.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getDirFileSize(f);
			}
		}
		return size;
	}

	/** e.g. 0B, 512B, 1.50KB, 12.30MB. */
	public String formetFileSize(long size) {
		// "#.00" always shows two decimals, and each unit starts at 1, so there is never a leading
		// zero to drop.
		DecimalFormat df = new DecimalFormat("#.00");
		if (size <= 0) {
			return "0B";
		} else if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "MB";
		}
		return df.format((double) size / 1073741824) + "GB";
	}
}
