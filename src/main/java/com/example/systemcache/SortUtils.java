/*
 * Sorts a list of AppInfo in place, with LexicographicComparator or with SizeComparator (largest
 * first), and returns that same list.
 */
package com.example.systemcache;

import java.util.Collections;
import java.util.List;

public class SortUtils {

	public static List<AppInfo> sortByName(List<AppInfo> appInfo) {
		Collections.sort(appInfo, new LexicographicComparator());
		return appInfo;
	}

	public static List<AppInfo> sortByAppSize(List<AppInfo> appInfo) {
		Collections.sort(appInfo, new SizeComparator());
		return appInfo;
	}

}
