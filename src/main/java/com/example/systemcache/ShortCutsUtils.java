/*
 * Sends the launcher's install-shortcut broadcast carrying the app_name label, the ic_launcher
 * icon and an ACTION_MAIN intent for MainActivity; nothing here remembers an earlier call, so
 * every call asks again.
 */
package com.example.systemcache;

import android.content.Context;
import android.content.Intent;

import co.dalvania.procleaner.R;

public class ShortCutsUtils {

	/**
	 * Asks the launcher for a home-screen shortcut that opens MainActivity.
	 */
	public void ShortcutIcon(Context context) {
		Intent shortcutIntent = new Intent(context, MainActivity.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		// Fire-and-forget: no result comes back to the caller.
		context.sendBroadcast(addIntent);
	}
}
