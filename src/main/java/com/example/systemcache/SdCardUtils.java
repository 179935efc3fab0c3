/*
 * Formats byte counts for display and reads the total and free space of the data partition and of
 * external storage through StatFs. Formatting picks GB, MB or KB by size and rounds to two
 * decimals through formatDecimal.
 */
package com.example.systemcache;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class SdCardUtils {

	/**
	 * new BigDecimal(double) takes the exact binary value before rounding.
	 */
	public static BigDecimal formatDecimal(double d, int s) {
		return new BigDecimal(d).setScale(s, RoundingMode.HALF_DOWN);
	}

	public static BigDecimal getTotalFormattedSize(long size) {
		// The thresholds are 1024^3 and 1024^2; anything under 1 MB, including 0 and negative
		// values, is given in KB. For example, 1572864 bytes becomes 1.5 and is returned as 1.50.
		if (size >= 1073741824L) {
			double d = size / 1073741824.0D;
			return formatDecimal(d, 2);
		}
		if (size >= 1048576L) {
			double d = size / 1048576.0D;
			return formatDecimal(d, 2);
		}
		if (size < 1048576L) {
			double d = size / 1024.0D;
			return formatDecimal(d, 2);
		}
		return null;

	}

	/**
	 * Same steps as getTotalFormattedSize with a unit added: 500 bytes is 0.48828125 KB and prints
	 * as 0.49 KB.
	 */
	public static String getTotalFormattedSizeWithString(long size) {
		if (size >= 1073741824L) {
			double d = size / 1073741824.0D;
			return formatDecimal(d, 2) + " GB";
		}
		if (size >= 1048576L) {
			double d = size / 1048576.0D;
			return formatDecimal(d, 2) + " MB";
		}
		if (size < 1048576L) {
			double d = size / 1024.0D;
			return formatDecimal(d, 2) + " KB";
		}
		return null;

	}

	public static long getTotalPhoneStorageSize(Context context) {
		File file = Environment.getDataDirectory();
		StatFs statFs = new StatFs(file.getPath());
		// The block count is widened to long before multiplying, so large partitions do not
		// overflow int.
		return (long) statFs.getBlockCount() * statFs.getBlockSize();
	}

	public static long getTotalSDCardStorageSize(Context context) {
		File sdcardFile = Environment.getExternalStorageDirectory();
		StatFs statFs = new StatFs(sdcardFile.getPath());
		return (long) statFs.getBlockCount() * statFs.getBlockSize();
	}

	public static long getAvailPhoneStorageSize(Context context) {
		File file = Environment.getDataDirectory();
		StatFs statFs = new StatFs(file.getPath());
		return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
	}

	public static long getAvailSDCardStorageSize(Context context) {
		File sdcardFile = Environment.getExternalStorageDirectory();
		StatFs statFs = new StatFs(sdcardFile.getPath());
		return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
	}
}
