/*
 * Ignores every uri and serves one in-memory table, whose bookmark column defaults to 0, so
 * inserted rows count as history.
 */
package browser;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the device's browser: its provider (authority "browser") keeps the bookmarks and
 * history rows in an in-memory database. The start and the tests register it.
 */
public class BrowserProvider extends ContentProvider {
	private static final String TABLE = "bookmarks";
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, url TEXT, bookmark INTEGER DEFAULT 0)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(TABLE, null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
