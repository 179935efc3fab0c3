/*
 * Shows the apps MainActivity measured, opens an app's system details page on a tap, and clears
 * app cache, browser history or both. onCreate reads the static MainActivity.tempAppinfos, keeps
 * entries larger than 12288, sums them into totalCount, sorts them largest first and binds them to
 * AppListAdapter. The clear button hands app-cache work to AppsCacheManager, which shows the
 * dialog and moves to the next screen, and calls Utils.deleteBrowserHistory directly. The two
 * subtitles are filled from totalCount and the browser history count.
 */
package com.example.systemcache;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.dalvania.procleaner.R;

import java.util.ArrayList;
import java.util.List;

public class CacheDisplaScreen extends Activity {
	private CheckBox checkBoxAppCache;
	private CheckBox checkBoxBrowser;
	private TextView textViewAppcacheSub;
	private TextView textViewAppCache;
	private TextView textViewBrowsercacheSub;
	private TextView textViewBrowsercache;
	private Button buttonClear;
	private ListView mListview;
	private ArrayList<AppInfo> mAppList;
	private Object mClearCacheObserver;
	private long totalCount;
	AppsCacheManager appsCacheManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cachelist);
		textViewBrowsercache = (TextView) findViewById(R.id.textViewBrowsercache);
		textViewAppCache = (TextView) findViewById(R.id.textViewAppCache);
		textViewBrowsercacheSub = (TextView) findViewById(R.id.textViewBrowsercacheSub);
		textViewAppcacheSub = (TextView) findViewById(R.id.textViewAppcacheSub);
		checkBoxAppCache = (CheckBox) findViewById(R.id.checkBoxAppCache);
		checkBoxBrowser = (CheckBox) findViewById(R.id.checkBoxBrowser);
		buttonClear = (Button) findViewById(R.id.buttonClear);
		appsCacheManager = new AppsCacheManager(this);

		mAppList = new ArrayList<AppInfo>();

		// Needs MainActivity to have filled tempAppinfos first. Entries of 12288 or less are
		// neither listed nor counted: for sizes 20000, 12288 and 50000, two apps stay and
		// totalCount is 70000.
		for (int i = 0; i < MainActivity.tempAppinfos.size(); i++) {
			if (MainActivity.tempAppinfos.get(i).getAppSize() > 12288) {
				mAppList.add(MainActivity.tempAppinfos.get(i));
				totalCount = totalCount
						+ MainActivity.tempAppinfos.get(i).getAppSize();
			}
		}
		SortUtils.sortByAppSize(mAppList);

		mListview = (ListView) findViewById(R.id.listViewApp);
		// When nothing passes the filter, no adapter is set and the list shows no rows.
		if (mAppList != null && mAppList.size() > 0) {
			Log.e("App size:", mAppList.size() + "");
			mAdapter = new AppListAdapter(getApplicationContext(), mAppList);
			mListview.setAdapter(mAdapter);
		}

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The adapter was given this same mAppList, so the position indexes the row that
				// was clicked.
				showAppSetting(mAppList.get(position).getPacakageName());

			}
		});
		buttonClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkBoxAppCache.isChecked()) {

					ProgressDialog pDialog = new ProgressDialog(
							CacheDisplaScreen.this);
					pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

					pDialog.setMessage("Removing your unused cached memory ");
					// 3000000 is below the 3145728 threshold in deleteAppCache, so both free
					// requests are made.
					appsCacheManager.deleteAppCacheThread(3000000L, pDialog);
				}
				if (checkBoxBrowser.isChecked()) {
					// Runs at once on the UI thread, alongside the app-cache thread when both
					// boxes are checked.
					Utils.deleteBrowserHistory(CacheDisplaScreen.this);
				}
				if (!checkBoxAppCache.isChecked()
						&& !checkBoxBrowser.isChecked()) {
					Toast.makeText(CacheDisplaScreen.this,
							"Please select any options to clean",
							Toast.LENGTH_LONG).show();

				}
			}
		});
		String[] historyUrls = Utils.getBrowserHistory(this);

		textViewBrowsercache.setTypeface(TypeFaceUtil.getTypeFace(this,
				"Nobile-Regular.ttf"));
		textViewAppCache.setTypeface(TypeFaceUtil.getTypeFace(this,
				"Nobile-Regular.ttf"));
		// Without a history array, the subtitle keeps the text from the layout.
		if (historyUrls != null)
			textViewBrowsercacheSub
					.setText("You have "
							+ historyUrls.length
							+ " history urls,clear them to protected your privacy");
		textViewAppcacheSub.setText("Your apps cache cost "
				+ SdCardUtils.getTotalFormattedSizeWithString(totalCount)
				+ " memory,clean them to slim and boost your phone");
		if (historyUrls != null)
			Log.e("Str::", "" + historyUrls.length);
		textViewBrowsercacheSub.setTypeface(TypeFaceUtil.getTypeFace(this,
				"QUICKSAND-REGULAR.OTF"));
		textViewAppcacheSub.setTypeface(TypeFaceUtil.getTypeFace(this,
				"QUICKSAND-REGULAR.OTF"));
	}

	/**
	 * Gingerbread and later use the public details-settings action with a package: URI; Froyo uses
	 * the InstalledAppDetails activity with the extra key pkg; older levels use the same activity
	 * with com.android.settings.ApplicationPkgName.
	 */
	private void showAppSetting(String packname) {
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			Uri uri = Uri.fromParts("package", packname, null);
			intent.setData(uri);
		} else {
			final String appPkgNameKey = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg"
					: "com.android.settings.ApplicationPkgName");
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkgNameKey, packname);
		}
		startActivity(intent);
	}

	private AppListAdapter mAdapter;

	public class AppListAdapter extends BaseAdapter {

		private Context mContext;
		private List<AppInfo> mAppList;

		public AppListAdapter(Context context, List<AppInfo> applist) {
			this.mAppList = applist;
			this.mContext = context;
		}

		@Override
		public int getCount() {

			return mAppList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAppList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Replaces the backing list reference rather than appending to it.
		 */
		public void addAll(List<AppInfo> mApp){
			this.mAppList=mApp;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A row view is inflated only when none is offered for reuse; the ViewHolder kept as
			// its tag saves the findViewById lookups when it is recycled.
			ViewHolder viewHolder = null;
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {

				convertView = layoutInflater.inflate(R.layout.list_item, null);

				viewHolder = new ViewHolder();

				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.otherapp_iconview);

				viewHolder.name = (TextView) convertView
						.findViewById(R.id.otherappName_textview);
				viewHolder.space = (TextView) convertView
						.findViewById(R.id.otherappSpace_textview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}
			AppInfo tmpInf = mAppList.get(position);
			
			// Icon and label are loaded through the activity's package manager on every bind.
			viewHolder.icon.setImageDrawable(tmpInf.getApplicationInfo()
					.loadIcon(getPackageManager()));

			viewHolder.name.setText(tmpInf.getApplicationInfo().loadLabel(
					getPackageManager()));

			viewHolder.name.setTypeface(TypeFaceUtil.getTypeFace(mContext,
					"Nobile-Regular.ttf"));
			// A size of 1572864 bytes shows as "Cache : 1.50 MB".
			viewHolder.space.setText("Cache : "
					+ SdCardUtils.getTotalFormattedSizeWithString(tmpInf
							.getAppSize()));

			viewHolder.space.setTypeface(TypeFaceUtil.getTypeFace(mContext,
					"QUICKSAND-REGULAR.OTF"));

			return convertView;
		}

		private class ViewHolder {

			ImageView icon;
			TextView name;
			TextView space;

		}
	}
}
