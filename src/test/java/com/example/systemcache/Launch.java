/*
 * Test harness that works both as a runnable test and as helpers for CacheCleanerTest. device()
 * fills the shadow package manager with launcher apps and their cache sizes and can register the
 * browser stub, launch() starts MainActivity with the launcher intent, follow() drains the main
 * looper and builds each activity the shown ones start, and screen() renders a screen's visible
 * texts. Calls must come in that order: device before launch, so that the app's first look at the
 * package manager sees the fake apps. start() chains them from system properties and prints the
 * result.
 */
package com.example.systemcache;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.provider.Browser;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import browser.BrowserProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher does, on a device set up from -Dapps=package:cacheBytes,... and
 * -Dhistory=url,... (no -Dhistory: no browser), and prints each screen it shows. -Dclick=id,...
 * then clicks those views on the last screen and prints what follows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		// Without -Dapps the empty string adds no apps; without -Dhistory null means no browser at
		// all.
		device(System.getProperty("apps", ""), System.getProperty("history"));
		List<Activity> shown = follow(launch().get());
		for (Activity activity : shown)
			System.out.print(screen(activity));
		String click = System.getProperty("click");
		if (click != null) {
			// Clicks go to the last screen that follow reached.
			Activity settled = shown.get(shown.size() - 1);
			for (String name : click.split(","))
				settled.findViewById(settled.getResources().getIdentifier(name, "id",
						settled.getPackageName())).performClick();
			System.out.println("-- clicked " + click);
			// The list starts with the settled screen itself, already printed, so the loop below
			// skips index 0.
			List<Activity> after = follow(settled);
			for (Activity activity : after.subList(1, after.size()))
				System.out.print(screen(activity));
			// This is the latest toast of the whole run, not only of the clicks.
			if (ShadowToast.getTextOfLatestToast() != null)
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Installs each launcher app "package:cacheBytes" and gives the app's own package its stats;
	 * with history not null, registers the browser and fills it with those urls.
	 */
	static void device(String apps, String history) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PackageManager packageManager = context.getPackageManager();
		ShadowPackageManager device = shadowOf(packageManager);
		// The app's own package is registered too, with empty stats, so a size query for it
		// reports a cache of 0.
		device.addPackage(packageManager.getPackageInfo(context.getPackageName(),
				PackageManager.GET_ACTIVITIES), new PackageStats(context.getPackageName()));
		// Each fake app gets a MAIN/LAUNCHER filter, so a query for launcher activities finds it.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		for (String app : apps.split(",")) {
			// Skips empty entries, so an empty string or a trailing comma adds nothing.
			if (app.isEmpty())
				continue;
			// Each entry must be exactly package:bytes; with no colon parts[1] throws
			// ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
			String[] parts = app.split(":");
			PackageInfo info = new PackageInfo();
			info.packageName = parts[0];
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = parts[0];
			info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
			info.applicationInfo.sourceDir = "/data/app/" + parts[0] + "/base.apk";
			PackageStats stats = new PackageStats(parts[0]);
			// Only the cache size is set; code and data sizes stay 0.
			stats.cacheSize = Long.parseLong(parts[1]);
			device.addPackage(info, stats);
			ComponentName main = new ComponentName(parts[0], parts[0] + ".Main");
			device.addActivityIfNotPresent(main);
			device.addIntentFilterForActivity(main, launcher);
		}
		if (history != null) {
			// Registers the stub under authority browser, the one Browser.BOOKMARKS_URI points to.
			ContentProvider browser = Robolectric.setupContentProvider(BrowserProvider.class, "browser");
			for (String url : history.split(",")) {
				ContentValues row = new ContentValues();
				// No bookmark value is given, so the stub's default of 0 makes each url a history
				// row.
				row.put(Browser.BookmarkColumns.URL, url);
				browser.insert(Browser.BOOKMARKS_URI, row);
			}
		}
	}

	static ActivityController<MainActivity> launch() {
		// setup() runs create, start, postCreate, resume and visible, so the activity is on screen
		// and its start-up work is queued.
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
	}

	/**
	 * Runs the app's work until it has been quiet for a second, building each activity of the
	 * app that a shown one starts. Returns the activities shown, in order.
	 */
	static List<Activity> follow(Activity first) throws Exception {
		List<Activity> shown = new ArrayList<Activity>();
		shown.add(first);
		// quiet counts passes in a row with nothing new; any queued task or new activity resets it
		// to 0, so the loop ends only after 100 quiet passes of about 10 ms each, roughly a
		// second.
		for (int quiet = 0; quiet < 100; quiet++) {
			// Checked before idle(), which empties the queue; results posted back from background
			// threads make the looper non-idle.
			if (!shadowOf(Looper.getMainLooper()).isIdle())
				quiet = 0;
			shadowOf(Looper.getMainLooper()).idle();
			// Iterates over a copy because shown grows inside the loop; activities added in this
			// pass are checked on the next one.
			for (Activity from : new ArrayList<Activity>(shown)) {
				Intent next = shadowOf(from).peekNextStartedActivity();
				// Only intents with a component are built; implicit ones stay queued for the
				// caller to read.
				if (next != null && next.getComponent() != null) {
					// Takes the intent off the queue so the same start is not built twice.
					shadowOf(from).getNextStartedActivity();
					shown.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class), next).setup().get());
					quiet = 0;
				}
			}
			// Gives the app's background threads time to run and post their results.
			Thread.sleep(10);
		}
		return shown;
	}

	/** The activity's name, then each visible text, each list row's texts prefixed by its index. */
	static String screen(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
		texts(activity.getWindow().getDecorView(), "", out);
		return out.toString();
	}

	private static void texts(View view, String row, StringBuilder out) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Lists are printed through their adapter rather than their child views, so every row
		// appears, each prefixed with "row i".
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++)
				texts(adapter.getView(i, null, (ViewGroup) view), "row " + i + " ", out);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), row, out);
		} else if (view instanceof TextView) {
			// A view without an id prints an empty name; the > 0 check also excludes NO_ID, which
			// is -1.
			out.append(row).append(view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "")
					.append(": ").append(((TextView) view).getText());
			if (view instanceof CompoundButton)
				out.append(((CompoundButton) view).isChecked() ? "[x]" : "[ ]");
			out.append('\n');
		}
	}
}
