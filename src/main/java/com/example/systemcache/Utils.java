/*
 * Reads and deletes browser history through the browser's content provider; only rows whose
 * bookmark column is 0 count as history, so deleting leaves bookmarks in place.
 */
package com.example.systemcache;

import android.content.Context;
import android.database.Cursor;
import android.provider.Browser;

public class Utils {
	private static final String HISTORY = Browser.BookmarkColumns.BOOKMARK + " = ?";
	private static final String[] NOT_BOOKMARK = { "0" };

	/**
	 * The urls of the browser's history rows, or null when there is no browser to ask.
	 */
	public static String[] getBrowserHistory(Context context) {
		Cursor cursor = context.getContentResolver().query(Browser.BOOKMARKS_URI,
				new String[] { Browser.BookmarkColumns.URL }, HISTORY, NOT_BOOKMARK, null);
		if (cursor == null)
			return null;
		// The array is sized from getCount and filled in cursor order, one url per row; an empty
		// result gives an empty array, not null.
		String[] urls = new String[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++) {
			urls[i] = cursor.getString(0);
		}
		cursor.close();
		return urls;
	}

	public static void deleteBrowserHistory(Context context) {
		context.getContentResolver().delete(Browser.BOOKMARKS_URI, HISTORY, NOT_BOOKMARK);
	}
}
