/*
 * Runs SQL scripts stored in the app's assets against a SQLite database, and closes cursors and
 * databases while tolerating null. Failures in reading or executing a script come back as
 * ZTException.
 */
package com.telrolin.htsg.base.database;

import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telrolin.htsg.base.ZTException;

public class DBUtil {

	/**
	 * Runs the SQL asset dbName/assetFile: its text is split into statements on ';', and each
	 * non-blank statement is executed in order.
	 */
	public static void executeAssetsSQLFile(Context context, SQLiteDatabase db, String dbName,
			String assetFile) throws ZTException {
		String path = dbName + "/" + assetFile;
		try {
			InputStream in = context.getAssets().open(path);
			String sql;
			try {
				// The whole asset is read into memory as UTF-8. The stream is closed in the
				// finally block even if reading fails.
				sql = new String(in.readAllBytes(), "UTF-8");
			} finally {
				in.close();
			}
			// The split is on plain text, so every ';' counts as a statement end. No transaction
			// is opened here, so if the third statement fails, the first two stay applied.
			for (String statement : sql.split(";")) {
				if (statement.trim().length() > 0) {
					db.execSQL(statement);
				}
			}
		} catch (IOException e) {
			throw new ZTException("cannot read " + path, e);
		} catch (SQLException e) {
			// Read errors and SQL errors both become ZTException, told apart only by their message
			// and cause.
			throw new ZTException("cannot execute " + path, e);
		}
	}

	public static void releaseSQLiteDB(SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}
	}

	public static void releaseCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	public static void releaseResource(Cursor cursor, SQLiteDatabase db) {
		// The cursor is closed before the database it came from.
		releaseCursor(cursor);
		releaseSQLiteDB(db);
	}
}
