/*
 * Measures the cache size of each launcher app, then opens CacheDisplaScreen. A background thread
 * builds appinfos, sorted by APK file size, and sends message 1; the handler sets the progress
 * maximum and starts a second thread that asks getPackageSizeInfo about each package. Each answer
 * or failed request adds one entry to the static tempAppinfos and sends message 0, and the handler
 * moves on once the entry count reaches appinfos.size(). CacheDisplaScreen reads tempAppinfos, so
 * the list must be complete before that screen starts.
 */
package com.example.systemcache;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.dalvania.procleaner.R;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActionBarActivity {
	private ProgressBar progressBarAppFetching;
	/**
	 * Static so CacheDisplaScreen can read it; each onCreate replaces it with a new empty list.
	 */
	public static ArrayList<AppInfo> tempAppinfos;
	private ArrayList<AppInfo> appinfos;
	/**
	 * Created during construction on the main thread, so both messages are handled there and may
	 * touch views. Message 1 means appinfos is ready; any other value means one more result
	 * arrived.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				progressBarAppFetching.setMax(appinfos.size());
				fetchAppCache();
			} else {
				progressBarAppFetching.setProgress(tempAppinfos.size());
				textViewData.setText(tempAppinfos.size() + "/" + appinfos.size());
				// Progress equals the result count, so the next screen opens when every app has
				// answered. With no launcher apps, no result message is sent and this screen
				// stays. removeMessages drops queued updates that would also see the full count
				// and start the screen again.
				if (progressBarAppFetching.getProgress() == appinfos.size()) {
					Log.e("App process", tempAppinfos.size() + "/"
							+ appinfos.size() + " App Cache Size"
							+ tempAppinfos.get(0).getAppSize());
					handler.removeMessages(0);
					startActivity(new Intent(MainActivity.this,CacheDisplaScreen.class));
					finish();
				}
			}
			return false;
		}
	});
	TextView textViewData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide(); 

		setContentView(R.layout.activity_main);

		progressBarAppFetching = (ProgressBar) findViewById(R.id.progressBarAppFetching);
		textViewData = (TextView) findViewById(R.id.textViewData);
		appinfos = new ArrayList<AppInfo>();
		tempAppinfos = new ArrayList<AppInfo>();
		fetchAppDetail();

		textViewData.setTypeface(TypeFaceUtil.getTypeFace(MainActivity.this,
				"Nobile-Regular.ttf"));
		SharedPreferences sharedpreferences = getSharedPreferences(
				getString(R.string.app_name), Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedpreferences.edit();

		// The stored flag limits shortcut creation to the first launch; commit writes it
		// synchronously.
		if (!sharedpreferences.getBoolean("ShortCut", false)) {

			editor.putBoolean("ShortCut", true);
			ShortCutsUtils shortCutsUtils = new ShortCutsUtils();
			shortCutsUtils.ShortcutIcon(this);
			editor.commit();
		}
		
		  //Google Analytics
	      Tracker t = ((Application) getApplication())
	              .getTracker(Application.TrackerName.APP_TRACKER);
	      t.setScreenName("ProCleanerMainActvity");
	      t.send(new HitBuilders.AppViewBuilder().build());

	}

	/**
	 * Flurry sessions open in onStart and close in onStop, matching the time the activity is
	 * visible.
	 */
	@Override
	protected void onStart(){
		//Flurry
				FlurryAgent.onStartSession(this,  getString(R.string.flurry_api_key));
				super.onStart();

	}
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	private void fetchAppDetail() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The cast holds because sortByAppSize returns the ArrayList that getApps built.
				appinfos = (ArrayList<AppInfo>) getApps(MainActivity.this);
				handler.sendEmptyMessage(1);

			}
		}).start();
	}

	private void fetchAppCache() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Each call returns at once. Results come back through the stub, on binder threads,
				// and are appended to tempAppinfos under its lock.
				for (AppInfo appInfo : appinfos) {
					getAppDataSize(appInfo.getResolveInfo(),
							MainActivity.this);
				}

			}
		}).start();
	}

	/**
	 * Looks up the two-argument getPackageSizeInfo on every call and gets its answer through an
	 * anonymous stub; the return value is always 0, so the size reaches the caller only through
	 * tempAppinfos.
	 */
	private long getAppDataSize(ResolveInfo resolveInfo, Context context) {
		try {
			final Class<?> packageManager = context.getPackageManager()
					.getClass();
			final Method method = packageManager.getMethod(
					"getPackageSizeInfo", new Class[] { String.class,
							IPackageStatsObserver.class });
			final IPackageStatsObserver.Stub stub = new IPackageStatsObserver.Stub() {

				@Override
				public void onGetStatsCompleted(PackageStats pStats,
						boolean succeeded) throws RemoteException {

					// Records cacheSize, not the APK length stored by getApps, so tempAppinfos
					// holds cache sizes.
					final AppInfo info = new AppInfo();
					info.setAppSize(pStats.cacheSize);

					info.setPacakageName(pStats.packageName);
					PackageManager pckManager = MainActivity.this
							.getPackageManager();

					ApplicationInfo app = null;

					// A package that can no longer be found is still added, but without
					// ApplicationInfo.
					try {
						app = pckManager.getApplicationInfo(
								info.getPacakageName(), 0);

						info.setApplicationInfo(app);
					} catch (PackageManager.NameNotFoundException e) {
					}

					synchronized (tempAppinfos) {
						tempAppinfos.add(info);
					}
					handler.sendEmptyMessage(0);

				}
			};

			method.invoke(context.getPackageManager(),
					resolveInfo.activityInfo.packageName, stub);

		} catch (final Exception e) {
			e.printStackTrace(System.err);
			// A rejected query still counts as this app's result, with no size, so the scan ends.
			synchronized (tempAppinfos) {
				tempAppinfos.add(new AppInfo());
			}
			handler.sendEmptyMessage(0);
		}
		return 0;
	}

	/**
	 * Each entry carries its ResolveInfo, its label and the length of the APK at sourceDir; the
	 * list is returned sorted with the largest APK first.
	 */
	public List<AppInfo> getApps(Context context) {
		List<AppInfo> installedApps = new ArrayList<AppInfo>();
		List<ResolveInfo> appResolves = getInstalledApps(context);

		for (ResolveInfo info : appResolves) {
			AppInfo temp = new AppInfo();
			temp.setResolveInfo(info);
			String name = info.activityInfo.loadLabel(context.getPackageManager()).toString();

			temp.setAppName(name);
			File file = new File(info.activityInfo.applicationInfo.sourceDir);
			temp.setAppSize(file.length());
			installedApps.add(temp);
		}
		return SortUtils.sortByAppSize(installedApps);
	}

	/**
	 * Lists only apps with a launcher activity; an app with several launcher activities appears
	 * once for each.
	 */
	public static List<ResolveInfo> getInstalledApps(Context context) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		return context.getPackageManager()
				.queryIntentActivities(mainIntent, 0);
	}

}
