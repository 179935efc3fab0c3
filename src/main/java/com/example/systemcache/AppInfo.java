/*
 * Plain holder for one launcher app, with no checks in its setters; the list code sorts these
 * objects by appSize and, through LexicographicComparator, by appName.
 */
package com.example.systemcache;

import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

/**
 * One launcher app: its label, size in bytes, package name and the package manager's records.
 */
public class AppInfo {
	/**
	 * Must be set before LexicographicComparator compares this object, because it calls
	 * compareToIgnoreCase on this value.
	 */
	private String appName;
	/**
	 * Stays 0 until set; SortUtils.sortByAppSize orders by it, largest first.
	 */
	private long appSize;
	private String pacakageName;
	private ApplicationInfo applicationInfo;
	private ResolveInfo resolveInfo;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public long getAppSize() {
		return appSize;
	}

	public void setAppSize(long appSize) {
		this.appSize = appSize;
	}

	public String getPacakageName() {
		return pacakageName;
	}

	public void setPacakageName(String pacakageName) {
		this.pacakageName = pacakageName;
	}

	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	public void setApplicationInfo(ApplicationInfo applicationInfo) {
		this.applicationInfo = applicationInfo;
	}

	public ResolveInfo getResolveInfo() {
		return resolveInfo;
	}

	public void setResolveInfo(ResolveInfo resolveInfo) {
		this.resolveInfo = resolveInfo;
	}
}
