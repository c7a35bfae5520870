/*
 * Installs itself as the process-wide uncaught-exception handler. It logs each crash, appends it
 * to a file, and then chains to whatever handler was set before. init must run once with a Context
 * before any crash, because uncaughtException reads that Context to find the files directory.
 */
package com.lorvalio;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes the stack trace of an uncaught exception to the app's files (crash.log) and hands the
 * exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	/**
	 * Created on the first getInstance call. getInstance is synchronized, so concurrent first
	 * calls still share one instance.
	 */
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// Stores the earlier handler before replacing it, so the crash can still be passed on
		// afterwards.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		Log.e(TAG, trace.toString());
		try {
			// Opens the file with append set to true, so each crash adds a timestamped entry after
			// the earlier ones. Any write failure is swallowed so the chaining below still runs.
			FileWriter writer = new FileWriter(new File(context.getFilesDir(), "crash.log"), true);
			writer.write(System.currentTimeMillis() + " " + trace + "\n");
			writer.close();
		} catch (Exception ignored) {
		}
		// If no handler was installed before init, nothing runs after the log write.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
