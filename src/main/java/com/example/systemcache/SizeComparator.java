/*
 * Orders AppInfo by size, largest first; comparing the values instead of subtracting them keeps
 * long sizes from overflowing.
 */
package com.example.systemcache;

import java.util.Comparator;

class SizeComparator implements Comparator<AppInfo> {
	@Override
	public int compare(AppInfo r1, AppInfo r2) {

		final long r2Size = r2.getAppSize();
		final long r1Size = r1.getAppSize();
		return (r1Size < r2Size) ? 1 : (r1Size == r2Size ? 0 : -1);
	}
}
