/*
 * Robolectric tests that drive the app through Launch: each builds a fake device, launches
 * MainActivity the way the launcher does, and follows every screen it starts until the app goes
 * quiet. The three launcher apps in APPS have caches chosen around the list threshold and the unit
 * boundaries, so the expected texts can be traced by hand. The tests check the scan, the list's
 * filtering and order, the clean paths, the one-time shortcut, size formatting and storage
 * figures. Two shadow classes replace package-manager calls, and only the tests that name them in
 * @Config use them.
 */
package com.example.systemcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.graphics.Typeface;
import android.os.Environment;
import android.provider.Browser;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.dalvania.procleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CacheCleanerTest {
	/**
	 * Entries are package:cacheBytes for Launch.device; com.example.small sits exactly at 12288,
	 * so the list, which keeps only caches over 12288, shows the other two.
	 */
	private static final String APPS = "com.example.small:12288,com.example.two:40000,com.example.one:1572864";
	/**
	 * Two history urls; list() adds one bookmark beside them, so clearing history should leave
	 * exactly one row.
	 */
	private static final String HISTORY = "http://a.example/,http://b.example/";

	/** Records what the app asks the package manager to free. */
	@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
	public static class FreeStorage extends ShadowApplicationPackageManager {
		/**
		 * Static so the test can read it after the app calls the shadow; the test clears it first.
		 */
		static final List<Long> asked = new ArrayList<Long>();

		@Implementation
		protected void freeStorageAndNotify(long size, IPackageDataObserver observer) {
			// Only records the size: the observer is never called and nothing is freed.
			asked.add(size);
		}
	}

	/** Rejects the size query for a package named "...rejected", as a platform may. */
	@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
	public static class RejectsSizeQuery extends ShadowApplicationPackageManager {
		@Implementation
		protected void getPackageSizeInfoAsUser(String packageName, int userId, Object observer) {
			// Only the package added in aRejectedSizeQueryStallsNeitherScan matches; every other
			// query goes to the normal shadow.
			if (packageName.endsWith("rejected"))
				throw new SecurityException(packageName);
			super.getPackageSizeInfoAsUser(packageName, userId, observer);
		}
	}

	/** The list the scan settles on; with a browser, one bookmark sits beside the history. */
	private static CacheDisplaScreen list(String history) throws Exception {
		Launch.device(APPS, history);
		if (history != null) {
			ContentValues bookmark = new ContentValues();
			bookmark.put(Browser.BookmarkColumns.URL, "http://kept.example/");
			bookmark.put(Browser.BookmarkColumns.BOOKMARK, 1);
			RuntimeEnvironment.getApplication().getContentResolver().insert(Browser.BOOKMARKS_URI, bookmark);
		}
		// follow returns MainActivity first and the list screen last.
		List<Activity> shown = Launch.follow(Launch.launch().get());
		return (CacheDisplaScreen) shown.get(shown.size() - 1);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void scanOpensTheListOnceAndReportsTheSession() throws Exception {
		Launch.device(APPS, HISTORY);
		ActivityController<MainActivity> controller = Launch.launch();
		MainActivity main = controller.get();
		List<Activity> shown = Launch.follow(main);
		// MainActivity plus exactly one list screen; a second start of the list would make three.
		assertEquals(2, shown.size());
		assertTrue(shown.get(1) instanceof CacheDisplaScreen);
		assertTrue(main.isFinishing());
		// 4 counts the three added apps plus the app's own package, which Launch.device also
		// installs.
		assertEquals("4/4", text(main, R.id.textViewData));
		ProgressBar bar = (ProgressBar) main.findViewById(R.id.progressBarAppFetching);
		assertEquals(4, bar.getMax());
		assertEquals(4, bar.getProgress());
		assertFalse(main.getSupportActionBar().isShowing());
		// &cd is the screen-name field of a Google Analytics hit, so this checks the screen name
		// the activity set on the shared tracker.
		assertEquals("ProCleanerMainActvity", ((Application) main.getApplication())
				.getTracker(Application.TrackerName.APP_TRACKER).get("&cd"));
		// Stopping the activity is what should produce the session-ended log line checked below.
		controller.stop();
		List<ShadowLog.LogItem> flurry = ShadowLog.getLogsForTag("FlurryAgent");
		assertEquals("session started with key " + main.getString(R.string.flurry_api_key), flurry.get(0).msg);
		assertEquals("session ended", flurry.get(flurry.size() - 1).msg);
	}

	@Test
	@Config(shadows = RejectsSizeQuery.class)
	public void aRejectedSizeQueryStallsNeitherScan() throws Exception {
		Launch.device(APPS + ",com.example.rejected:50000", null);
		List<Activity> shown = Launch.follow(Launch.launch().get());
		// 1.54 MB is 40000 + 1572864 = 1612864 bytes / 1048576 = 1.538, the same as without the
		// rejected package, so the rejection neither adds bytes nor stops the count.
		assertEquals("Your apps cache cost 1.54 MB memory,clean them to slim and boost your phone",
				text(shown.get(shown.size() - 1), R.id.textViewAppcacheSub));
		Activity scanned = Launch.follow(Robolectric.buildActivity(CleanerScannedScreen.class).setup().get()).get(0);
		// The rescan also counts com.example.small: 1625152 bytes is 1.55 MB, again without the
		// rejected 50000.
		assertEquals("1.55 MB", text(scanned, R.id.textViewCacheLeft));
	}

	@Test
	public void shortcutIsAskedForOnTheFirstStartOnly() throws Exception {
		// No apps and no browser: only the start-up behaviour is under test.
		Launch.device("", null);
		Launch.launch();
		// A second start, which must not broadcast the shortcut request again.
		Launch.launch();
		// Robolectric records every broadcast the app sent; the filter keeps only the shortcut
		// requests.
		List<Intent> asked = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
				.collect(Collectors.toList());
		assertEquals(1, asked.size());
		// The label comes from the app_name string resource.
		assertEquals("Cache Cleaner", asked.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent opens = asked.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void listShowsCachesOver12288LargestFirstWithTheirTotal() throws Exception {
		CacheDisplaScreen list = list(HISTORY);
		// endsWith skips the heading texts above the list; 1572864 bytes is 1.50 MB and 40000 /
		// 1024 = 39.06 KB, so the larger cache comes first.
		assertTrue(Launch.screen(list).endsWith("row 0 otherappName_textview: com.example.one\n"
				+ "row 0 otherappSpace_textview: Cache : 1.50 MB\n"
				+ "row 1 otherappName_textview: com.example.two\n"
				+ "row 1 otherappSpace_textview: Cache : 39.06 KB\n"));
		assertEquals("Your apps cache cost 1.54 MB memory,clean them to slim and boost your phone",
				text(list, R.id.textViewAppcacheSub));
		// 2, not 3: the bookmark that list() inserts is not history.
		assertEquals("You have 2 history urls,clear them to protected your privacy",
				text(list, R.id.textViewBrowsercacheSub));
		// A font loaded from assets gives a typeface other than the default.
		Typeface font = ((TextView) list.findViewById(R.id.textViewAppCache)).getTypeface();
		assertNotNull(font);
		assertNotEquals(Typeface.DEFAULT, font);
	}

	@Test
	public void browserSubtitleKeepsItsTextWithoutABrowser() throws Exception {
		// With no provider the history query returns null, and the subtitle must keep its layout
		// text.
		assertEquals("No browser found", text(list(null), R.id.textViewBrowsercacheSub));
	}

	@Test
	public void tappingARowOpensItsAppDetails() throws Exception {
		CacheDisplaScreen list = list(HISTORY);
		((ListView) list.findViewById(R.id.listViewApp)).performItemClick(null, 1, 0);
		// Launch.follow leaves intents without a component, such as this settings intent, in the
		// queue, so the test can still read it here.
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		// The package: uri names the app whose details screen the platform should open.
		assertEquals("package:com.example.two", details.getDataString());
	}

	@Test
	@Config(shadows = FreeStorage.class)
	public void cleanFreesAppCacheThenOpensTheScannedScreen() throws Exception {
		// Clears what any earlier run left in the static list.
		FreeStorage.asked.clear();
		CacheDisplaScreen list = list(HISTORY);
		list.findViewById(R.id.checkBoxAppCache).performClick();
		list.findViewById(R.id.buttonClear).performClick();
		// The dialog must be showing right after the click, before follow runs the queued work.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		List<Activity> shown = Launch.follow(list);
		// follow has let the clean finish, and that must close the dialog.
		assertFalse(dialog.isShowing());
		// Two requests in this order: first Integer.MAX_VALUE bytes, then the larger value.
		assertEquals(Arrays.asList(2147483647L, 429496729400L), FreeStorage.asked);
		assertTrue(shown.get(1) instanceof CleanerScannedScreen);
		assertTrue(list.isFinishing());
	}

	@Test
	public void cleanDeletesBrowserHistoryAndKeepsBookmarks() throws Exception {
		CacheDisplaScreen list = list(HISTORY);
		list.findViewById(R.id.checkBoxBrowser).performClick();
		list.findViewById(R.id.buttonClear).performClick();
		// Of the two history rows and one bookmark, only the bookmark remains.
		assertEquals(1, list.getContentResolver().query(Browser.BOOKMARKS_URI, null, null, null, null).getCount());
		// Clearing only history starts no activity, unlike clearing the app cache.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void cleanWithNothingTickedAsksToSelect() throws Exception {
		CacheDisplaScreen list = list(HISTORY);
		list.findViewById(R.id.buttonClear).performClick();
		// With nothing ticked, a toast and no navigation.
		assertEquals("Please select any options to clean", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void scannedScreenShowsTheCacheThatIsLeft() throws Exception {
		Launch.device(APPS, null);
		Context context = RuntimeEnvironment.getApplication();
		// Built directly, without MainActivity, so only the rescan runs.
		Activity scanned = Launch.follow(Robolectric.buildActivity(CleanerScannedScreen.class,
				new Intent(context, CleanerScannedScreen.class)).setup().get()).get(0);
		// All three caches count here, 12288 + 40000 + 1572864 = 1625152 bytes, including the one
		// below the list threshold.
		assertEquals("1.55 MB", text(scanned, R.id.textViewCacheLeft));
	}

	@Test
	public void sizesFormatIn1024BasedUnits() {
		assertEquals("0.50 KB", SdCardUtils.getTotalFormattedSizeWithString(512));
		// 1048575 bytes is 1023.999 KB, which rounds to 1024.00 KB at two places, while 1048576
		// already switches to MB; the GB boundary works the same way.
		assertEquals("1024.00 KB", SdCardUtils.getTotalFormattedSizeWithString(1048575));
		assertEquals("1.00 MB", SdCardUtils.getTotalFormattedSizeWithString(1048576));
		assertEquals("1024.00 MB", SdCardUtils.getTotalFormattedSizeWithString(1073741823));
		assertEquals("1.00 GB", SdCardUtils.getTotalFormattedSizeWithString(1073741824L));
	}

	@Test
	public void storageFiguresComeFromStatFs() {
		Context context = RuntimeEnvironment.getApplication();
		// registerStats takes block count, free blocks and available blocks, with 4096-byte
		// blocks: 1000000 blocks = 4096000000 bytes total and 500000 available = 2048000000.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 600000, 500000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 200, 100);
		assertEquals(4096000000L, SdCardUtils.getTotalPhoneStorageSize(context));
		assertEquals(2048000000L, SdCardUtils.getAvailPhoneStorageSize(context));
		assertEquals(8192000000L, SdCardUtils.getTotalSDCardStorageSize(context));
		// 100 available blocks × 4096 = 409600, so the available figure uses available blocks, not
		// the 200 free ones.
		assertEquals(409600L, SdCardUtils.getAvailSDCardStorageSize(context));
	}

	@Test
	public void sortsBySizeLargestFirstAndByName() {
		List<AppInfo> apps = Arrays.asList(app("b", 1), app("c", 3), app("a", 2));
		// Sizes are b=1, c=3, a=2, so largest first gives cab and name order gives abc.
		assertEquals("cab", names(SortUtils.sortByAppSize(apps)));
		assertEquals("abc", names(SortUtils.sortByName(apps)));
	}

	private static AppInfo app(String name, long size) {
		AppInfo app = new AppInfo();
		app.setAppName(name);
		app.setAppSize(size);
		return app;
	}

	private static String names(List<AppInfo> apps) {
		return apps.stream().map(AppInfo::getAppName).collect(Collectors.joining());
	}
}
