package com.lorvalio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Base class holding the shared writable and read-only database handles.
 * 
 * 
 */
public class Database {

	/**
	 * Both handles are static, so every subclass instance shares one open database; the first
	 * constructor call decides which file is opened.
	 */
	static SQLiteDatabase database;
	static SQLiteDatabase databaseRO;

	/**
	 * Opens the database once: copies it from the assets first if it is a
	 * local database that does not exist yet.
	 * 
	 * @param context
	 * @param isLocal
	 * @param dbName
	 */
	public Database(Context context, boolean isLocal, String dbName,
			int DATABASE_VERSION) {
		// Database Helper Class
		if (database == null) {
			DatabaseOpenHelper myDbHelper = new DatabaseOpenHelper(context,
					context.getFilesDir() + File.separator, dbName,
					DATABASE_VERSION);

			if (isLocal) {
				myDbHelper.createLocalDataBase();
			}
			// Writable handle must be opened before readable so the read-only one reuses the same
			// connection.
			database = myDbHelper.getWritableDatabase();
			databaseRO = myDbHelper.getReadableDatabase();
		}		
	}

}
