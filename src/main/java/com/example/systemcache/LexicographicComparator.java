/*
 * Orders AppInfo by name, ignoring case; a null name on either side throws NullPointerException.
 */
package com.example.systemcache;

import java.util.Comparator;

class LexicographicComparator implements Comparator<AppInfo> {
	@Override
	public int compare(AppInfo r1, AppInfo r2) {
		return r1.getAppName().compareToIgnoreCase(r2.getAppName());
	}
}
