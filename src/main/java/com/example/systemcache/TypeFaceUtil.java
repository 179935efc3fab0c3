/*
 * Reads the named font file from assets again on every call, with no caching; a missing asset
 * makes createFromAsset throw.
 */
package com.example.systemcache;

import android.content.Context;
import android.graphics.Typeface;

public class TypeFaceUtil {

	/**
	 * Loads the font file of that name from assets.
	 */
	public static Typeface getTypeFace(Context context, String fontName) {
		return Typeface.createFromAsset(context.getAssets(), fontName);
	}
}
