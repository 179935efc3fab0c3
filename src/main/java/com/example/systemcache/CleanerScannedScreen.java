/*
 * Starts a cache count through AppsCacheManager when created and shows it through the listener;
 * progress reports and the final report both overwrite the one text view, so it always holds the
 * latest figure.
 */
package com.example.systemcache;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import co.dalvania.procleaner.R;

/**
 * Opened after cleaning: scans the apps' cache again and shows the total that is left.
 */
public class CleanerScannedScreen extends Activity implements AppsCacheManager.CacheListener {
	private TextView textViewCacheLeft;
	AppsCacheManager appsCacheManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cleaner_scanned);
		textViewCacheLeft = (TextView) findViewById(R.id.textViewCacheLeft);
		appsCacheManager = new AppsCacheManager(this);
		appsCacheManager.setOnCacheCangeListener(this);
		appsCacheManager.getTotalCacheSizeThread();
	}

	@Override
	public void onCacheReport(long cache) {
		onCacheFinished(cache);
	}

	@Override
	public void onCacheFinished(long cache) {
		// With caches of 12288, 40000 and 1572864 bytes the total is 1625152, which shows as 1.55
		// MB.
		textViewCacheLeft.setText(SdCardUtils.getTotalFormattedSizeWithString(cache));
	}
}
