/*
 * Stores push messages in one SQLite table through a static database handle. The constructor must
 * run first: it opens the file and creates any parent folders and the table. Until then queryAll
 * returns an empty list, insert returns -1 and deleteAll does nothing. Every column is TEXT, and
 * the autoincrement _id orders rows by insertion.
 */
package com.lorvalio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvalio.bean.NotificationMsgBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The push message store: one SQLite file at the path given to the constructor, one table whose
 * columns are the fields of NotificationMsgBean. Opened once; the statics work on that file.
 */
public class NotificationMsgDB {

	static final String TABLE = "notification_msg";
	/**
	 * Order matters: queryAll reads each row by position, so index 0 is msg_id and index 10 is mb;
	 * adding a column means adding its getString at the matching index.
	 */
	private static final String[] COLUMNS = {"msg_id", "type", "content", "jt", "url", "dt", "expand",
			"send_time", "receive_time", "isread", "mb"};
	private static SQLiteDatabase database;

	public NotificationMsgDB(Context context, String dbPath) {
		synchronized (NotificationMsgDB.class) {
			// A later construction reuses the open handle and ignores its own dbPath.
			if (database == null || !database.isOpen()) {
				File file = new File(dbPath);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				database = SQLiteDatabase.openOrCreateDatabase(file, null);
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + TABLE
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
				for (String column : COLUMNS) {
					sql.append(", ").append(column).append(" TEXT");
				}
				sql.append(")");
				database.execSQL(sql.toString());
			}
		}
	}

	/** Every stored message, newest first. */
	public static synchronized List<NotificationMsgBean> queryAll() {
		List<NotificationMsgBean> list = new ArrayList<NotificationMsgBean>();
		if (database == null) {
			return list;
		}
		Cursor cursor = database.query(TABLE, COLUMNS, null, null, null, null, "_id DESC");
		try {
			while (cursor.moveToNext()) {
				NotificationMsgBean bean = new NotificationMsgBean();
				bean.setMsg_id(cursor.getString(0));
				bean.setType(cursor.getString(1));
				bean.setContent(cursor.getString(2));
				bean.setJt(cursor.getString(3));
				bean.setUrl(cursor.getString(4));
				bean.setDt(cursor.getString(5));
				bean.setExpand(cursor.getString(6));
				bean.setSend_time(cursor.getString(7));
				bean.setReceive_time(cursor.getString(8));
				bean.setIsread(cursor.getString(9));
				bean.setMb(cursor.getString(10));
				list.add(bean);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * The keys of values must be column names from COLUMNS; returns the new row id, or -1 when
	 * nothing was inserted.
	 */
	public static synchronized long insert(ContentValues values) {
		return database == null ? -1 : database.insert(TABLE, null, values);
	}

	public static synchronized void deleteAll() {
		if (database != null) {
			database.delete(TABLE, null, null);
		}
	}
}
