/*
 * Serves image rows from an in-memory SQLite table through the ContentProvider interface, so code
 * that queries the picture store reads whatever rows the tests insert. onCreate builds the table.
 * Query, insert, update and delete all act on that one table and ignore the URI's path. Query goes
 * through SQLiteQueryBuilder, so any selection is wrapped in parentheses before it runs.
 */
package com.telrolin.htsg.localcenter;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * The device's picture store for the tests: the images table the gallery keeps, queried as the
 * system's provider does (the selection is wrapped in WHERE (...) by SQLiteQueryBuilder).
 */
public class MediaStoreProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database, so each provider instance starts with no rows
		// and keeps them only while it lives.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_id INTEGER,"
				+ " bucket_display_name TEXT, datetaken INTEGER, mime_type TEXT, _display_name TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("images");
		return builder.query(db, projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("images", null, values));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("images", selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("images", values, selection, args);
	}
}
