/*
 * Totals the cache size of every launcher app through the hidden
 * PackageManager.getPackageSizeInfo, called by reflection, and frees cache through the hidden
 * freeStorageAndNotify. Size queries form a chain: getCachePacakgeImpl takes the next package off
 * pacakageList, getPackageCacheSizeItem asks for its stats, and the PacakageStats callback adds
 * the size and calls getCachePacakgeImpl again, so one query runs at a time. isFetchingCache and
 * getCacheInterpt are shared by these steps; they block a second scan and let a clear request end
 * a running one.
 */
package com.example.systemcache;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AppsCacheManager {
	private Method methodSizePacakage;
	Activity mContext;
	private boolean getCacheInterpt;
	private CacheListener cacheListener;

	ProgressDialog pDialog;
	/**
	 * Runs on the looper of the thread that builds this manager. Whatever the message, it closes
	 * the dialog, opens CleanerScannedScreen and finishes the activity, so pDialog must be set
	 * before the clearing thread posts.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			pDialog.dismiss();

			mContext.startActivity(new Intent(mContext,CleanerScannedScreen.class));
			mContext.finish();
			
			return false;
		}
	});

	public AppsCacheManager(Activity mContext) {
		this.mContext = mContext;
		getPackageSize();
	}

	public void setOnCacheCangeListener(CacheListener cacheListener) {
		this.cacheListener = cacheListener;
	}

	public interface CacheListener {
		void onCacheReport(long cache);

		void onCacheFinished(long cache);
	}

	/**
	 * Get packge size through java reflection methods
	 */
	boolean mNewApi = false;

	/**
	 * Tries the public two-argument getPackageSizeInfo first and, only if that fails, the declared
	 * form with an extra int; mNewApi records which one was found so the invocation passes the
	 * matching arguments. If neither is found, methodSizePacakage stays null and a later call
	 * repeats the lookup.
	 */
	void getPackageSize() {
		Class<?> cls;
		if (methodSizePacakage == null) {
			cls = mContext.getPackageManager().getClass();
			try {
				Method method = cls.getMethod(
						"getPackageSizeInfo",
						new Class[] { String.class,
								Class.forName("android.content.pm.IPackageStatsObserver") });
				method.setAccessible(true);
				methodSizePacakage = method;
				mNewApi = false;
			} catch (Exception ex) {

			}
		}
		if (methodSizePacakage == null) {
			cls = mContext.getPackageManager().getClass();
			try {
				Method method = cls.getDeclaredMethod(
						"getPackageSizeInfo",
						new Class[] { String.class, int.class,
								Class.forName("android.content.pm.IPackageStatsObserver") });
				method.setAccessible(true);
				methodSizePacakage = method;
				mNewApi = true;
			} catch (Exception ex) {

			}
		}
	}

	public void deleteAppCacheThread(final long size, ProgressDialog dialog) {
		// Raises the interrupt flag so the next size callback ends the chain instead of querying
		// another package.
		interruptGetCacheSize();
		pDialog = dialog;
		pDialog.show();

		Thread thread = new Thread(null, new Runnable() {
			public void run() {
				deleteAppCache(mContext, size);
				handler.sendEmptyMessage(0);

			}
		}, "Start");
		thread.start();
	}

	public void getTotalCacheSizeThread() {
		if (!isFetchingCache) {
			getPackageSize();
			getCacheSizeWorker();
		}
	}

	void getCacheSizeWorker() {
		// The total restarts at zero, but pacakageList is rebuilt only when empty, so a list left
		// by an interrupted scan is continued rather than reloaded.
		cacheTotalsize = 0;
		if (pacakageList == null || pacakageList.size() == 0) {
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> appList = mContext.getPackageManager()
					.queryIntentActivities(mainIntent, 0);
			pacakageList = new ArrayList<String>();
			for (ResolveInfo app : appList) {
				String packagename = app.activityInfo.packageName;
				pacakageList.add(packagename);

			}
		}
		if (pacakageList != null && pacakageList.size() > 0) {
			isFetchingCache = true;
			getCachePacakgeImpl();

		}

	}

	List<String> pacakageList = null;

	/**
	 * This method will get the size of any package
	 * 
	 * @param packageName
	 */
	void getPackageCacheSizeItem(String packageName) {
		// The size arrives later in PacakageStats, which then asks for the next package; a failed
		// query moves on to the next one at once. On the int signature, 0 is passed as that argument.
		PacakageStats pacakgeStats = new PacakageStats(mContext);
		if (mNewApi) {
			try {
				methodSizePacakage.invoke(mContext.getPackageManager(),
						new Object[] { packageName, 0, pacakgeStats });
			} catch (Exception e) {
				getCachePacakgeImpl();
			}
		} else {
			try {
				methodSizePacakage.invoke(mContext.getPackageManager(),
						new Object[] { packageName, pacakgeStats });
			} catch (Exception e) {
				getCachePacakgeImpl();

			}
		}
	}

	long cacheTotalsize = 0;

	public class PacakageStats extends IPackageStatsObserver.Stub {
		Context mContext;

		PacakageStats(Context context) {
			mContext = context;
		}

		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
			// On the two-argument API every reported size is added; on the int API a size of
			// exactly 12288 is left out of the total.
			if (!mNewApi) {
				cacheTotalsize += pStats.cacheSize;
			} else if (pStats.cacheSize != 12288) {
				cacheTotalsize += pStats.cacheSize;
			}
			getCachePacakgeImpl();

		}
	}

	boolean isFetchingCache = false;

	void interruptGetCacheSize() {
		isFetchingCache = false;
		getCacheInterpt = true;
	}

	static boolean clearCacheResult = false;

	/**
	 * With spaceNeedToClear below 3 * 1024 * 1024 = 3145728 bytes, it first requests
	 * Integer.MAX_VALUE bytes, then always requests 100 * 2 * Integer.MAX_VALUE = 429496729400
	 * bytes. The result is the static flag as read right after both calls: true if an invoke threw
	 * or the observer has already reported. A null context or a failed lookup returns false.
	 */
	public static boolean deleteAppCache(Context context, long spaceNeedToClear) {
		boolean result = false;
		if (context != null) {
			try {
				Class<?> mPackageManager = Class
						.forName("android.content.pm.PackageManager");
				Method method = mPackageManager.getDeclaredMethod(
						"freeStorageAndNotify",
						new Class[] {
								long.class,
								Class.forName("android.content.pm.IPackageDataObserver") });
				method.setAccessible(true);

				long excuteDiskSpace = Integer.MAX_VALUE;
				clearCacheResult = false;
				result = clearCacheResult;
				PacakageData pacakgeData = new PacakageData();
				if (spaceNeedToClear < 3 * 1024 * 1024) {
					try {
						method.invoke(
								context.getPackageManager(),
								new Object[] { excuteDiskSpace,
										pacakgeData });
					} catch (Exception ex) {
						clearCacheResult = true;
					}
				}
				try {
					method.invoke(context.getPackageManager(), new Object[] {
							100 * 2 * Long.valueOf(Integer.MAX_VALUE),
							pacakgeData });
				} catch (Exception ex) {
					clearCacheResult = true;
				}
				result = clearCacheResult;
			} catch (Exception ex) {
			}
		}
		return result;
	}

	/**
	 * Only raises the shared static flag, which may happen after deleteAppCache has already read
	 * it.
	 */
	public static class PacakageData extends IPackageDataObserver.Stub {
		@Override
		public void onRemoveCompleted(String packageName, boolean succeeded) {
			clearCacheResult = true;
		}
	}

	/**
	 * One step of the scan. A pending interrupt is consumed and ends the scan; otherwise the first
	 * package is removed and queried, and an empty list reports the total through onCacheFinished.
	 * A progress report goes out when the remaining count before removal is a multiple of 10: with
	 * 25 packages, reports come at 20 and at 10.
	 */
	void getCachePacakgeImpl() {

		if (getCacheInterpt) {
			getCacheInterpt = false;
			isFetchingCache = false;

		} else if (pacakageList != null && pacakageList.size() > 0) {
			if (pacakageList.size() % 10 == 0) {
				if (cacheListener != null)
					cacheListener.onCacheReport(cacheTotalsize);
			}
			String pName = pacakageList.get(0);
			pacakageList.remove(0);
			if (pName != null)
				getPackageCacheSizeItem(pName);
		} else {
			if (cacheListener != null)
				cacheListener.onCacheFinished(cacheTotalsize);
			isFetchingCache = false;
		}
	}

}
