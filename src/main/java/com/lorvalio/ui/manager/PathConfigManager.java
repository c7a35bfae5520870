/*
 * Resolves one folder per Module under the app's external files directory when storage is mounted.
 * It falls back to internal files when storage is not mounted or that directory is unavailable,
 * and builds absolute file paths inside the folder. getModuleDir creates the folder on each call
 * if it is missing.
 */
package com.lorvalio.ui.manager;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where each part of the app keeps its files: one folder per module under the app's external
 * files folder (the internal one when there is no external storage).
 */
public class PathConfigManager {

	public enum Module {
		BabyDiary("babydiary"), BabyInfo("babyinfo"), Recored("record"), Update("update"), Vedio("video"), CMNT_1("community");

		private final String folder;

		Module(String folder) {
			this.folder = folder;
		}

		public String getFolder() {
			return folder;
		}
	}

	/** The module's folder (created if missing). */
	public File getModuleDir(Context context, Module module) {
		File base = null;
		// Even when mounted, getExternalFilesDir can return null, which the next check covers.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			base = context.getExternalFilesDir(null);
		}
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, module.getFolder());
		if (!dir.exists()) {
			// mkdirs also creates any missing parent folders.
			dir.mkdirs();
		}
		return dir;
	}

	/** The path of fileName in the module's folder ("" gives the folder itself). */
	public String getSavePathFromModule(Context context, Module module, String fileName) {
		File dir = getModuleDir(context, module);
		// A null or empty fileName returns the folder itself; for example, Update with "a.apk"
		// gives the base path plus /update/a.apk.
		if (fileName == null || fileName.length() == 0) {
			return dir.getAbsolutePath();
		}
		return new File(dir, fileName).getAbsolutePath();
	}

	/**
	 * Gives the same result as getSavePathFromModule.
	 */
	public String getModulePath(Context context, Module module, String fileName) {
		return getSavePathFromModule(context, module, fileName);
	}
}
