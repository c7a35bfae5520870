package com.lorvalio.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helper class for database creation and version management.
 * 
 * The database file lives in the application's files directory and can be
 * copied there from the assets.
 * 
 * 
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

	private static final String TAG = "DatabaseOpenHelper";

	private String dbPath;
	private String dbName;
	private String dbUri;
	private Context context;

	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DatabaseOpenHelper(Context context, String path, String dbName,
			int DATABASE_VERSION) {

		// Version passed to the superclass is always 1, so DATABASE_VERSION is ignored and
		// onUpgrade never runs for a higher value.
		super(context, path + dbName, null, 1);
		this.dbPath = path;
		this.dbUri = path + dbName;
		this.dbName = dbName;
		this.context = context;
	}

	/**
	 * Copies the database from the assets if it cannot be opened yet.
	 * */
	public void createLocalDataBase() {
		// A file that exists but cannot be opened read-only counts as missing and is replaced from
		// the assets.
		boolean dbExist = checkDataBase(dbUri);

		if (!dbExist) {
			try {
				// copy dbs from the assets
				File dbf = new File(dbUri);
				// Deleting first matters because the copy below only writes when the target file
				// does not exist.
				if (dbf.exists()) {
					dbf.delete();
				}
				// The asset is looked up under dbName and written to dbUri, so both must use the
				// same file name.
				copyFromAssetsToHome(dbName);

			} catch (Exception e) {

				// Copy failures are only printed; the open that follows then works on whatever
				// file is present or creates an empty one.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies a file from asset resource under the same name to the internal file location using default overwriteIfExists=False flag.
	 * 
	 * @param filename
	 */
	void copyFromAssetsToHome(String filename) {
		copyFromAssetsToHome(filename, false);
	}

	/**
	 * Copy a file to the system from the assets directory.
	 *
	 * @param is
	 * @param outputFile
	 * @throws IOException
	 */
	void copyFile(InputStream is, File outputFile) throws IOException {

		// Create the intermediate dirs
		File dirs = outputFile.getParentFile();
		// The result of mkdirs is not checked; a failure shows up as an exception from the
		// FileOutputStream below.
		dirs.mkdirs();

		FileOutputStream os = new FileOutputStream(outputFile);
		byte[] buffer = new byte[10240];

		// Transfer bytes from in to out
		int length;
		// read returns -1 only at end of stream; a zero-length read just writes nothing and loops
		// again.
		while ((length = is.read(buffer)) != -1) {
			os.write(buffer, 0, length);
		}
		os.close();
	}

	/**
	 * Copies an input stream to a file, ignoring copy errors.
	 * 
	 * Copies only if the output file does not exist yet or alwaysOverwrite is set.
	 * 
	 * @param input
	 * @param outputFile
	 */
	void copyAndLogErrors(InputStream input, File outputFile,
			boolean alwaysOverwrite) {

		// With alwaysOverwrite false an existing file is kept even if it is stale or broken.
		if (!outputFile.exists() || alwaysOverwrite) {
			// copy file
			try {
				copyFile(input, outputFile);
			} catch (IOException e) {

			}
		}
	}

	/**
	 * Main copy file function.
	 * Takes StringFilename - File name to be copied to home and alwaysOverwrite - True if need to be overwritten.
	 * 
	 * @param filename
	 * @param alwaysOverwrite
	 */
	void copyFromAssetsToHome(String filename, boolean alwaysOverwrite) {

		// Check for existing files in local and copy assets
		AssetManager manager = context.getAssets();
		File f = null;

		f = new File(dbUri);
		try {
			// A missing asset throws IOException here and is silently ignored, leaving no database
			// file.
			InputStream is = manager.open(filename);
			copyAndLogErrors(is, f, alwaysOverwrite);
			is.close();
		} catch (IOException e) {

		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase(String dbPath) {

		boolean dataBase = true;
		SQLiteDatabase checkDB = null;

		String myPath = dbPath;
		try {
			File dbf = new File(dbPath);
			if (!dbf.exists()) {
				checkDB = null;
			} else {
				// Opening read-only tests that the file is a readable SQLite database, not just
				// that it exists.
				checkDB = SQLiteDatabase.openDatabase(myPath, null,
						SQLiteDatabase.OPEN_READONLY);
			}
		} catch (SQLiteException e) {

		}

		if (checkDB != null) {

			checkDB.close();
		}
		// True only when the open above succeeded; the handle is already closed at this point.
		return checkDB == null ? false : true;
	}

	/**
	 * Default override of super class to handle data base creation.
	 * @param db 
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Default override of super class to handle data base upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
