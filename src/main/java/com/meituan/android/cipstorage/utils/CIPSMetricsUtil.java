/*
 * Small helpers for the storage metrics code: a name-or-path exclusion check that supports
 * trailing-* prefix patterns, the local-calendar bounds of yesterday, lenient int parsing and
 * whole-day differences. It also holds the metrics store name and the host package name that
 * StorageGoalOptimization checks against.
 */
package com.meituan.android.cipstorage.utils;

import android.text.TextUtils;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class CIPSMetricsUtil {

	public static final String METRICS_STORE_NAME = "mtplatform_cipsMetrics";

	private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

	public static final String HOST_PACKAGE_NAME = "com.sankuai.meituan";
	/**
	 * 判断文件是否不在排除列表中
	 * @param excluded 已排除配置
	 * @param file     待删除文件
	 */
	public static boolean isNotExcluded(List<String> excluded, File file, boolean isMatchFileName) {
		// A null or empty list excludes nothing, and empty entries are skipped. The first matching
		// entry returns false. With isMatchFileName true only the file name is compared, otherwise
		// the absolute path. For example, rn_mrn_base* becomes the prefix rn_mrn_base, so a file
		// named rn_mrn_base_v2 returns false.
		if (null != excluded && excluded.size() > 0) {
			for (String path : excluded) {
				if (TextUtils.isEmpty(path)) {
					continue;
				}

				// A lone * has length 1, so it is compared as the exact name or path * instead of
				// matching everything.
				if (path.length() > 1 && path.endsWith("*")) {
					//去除末尾的*，进行前缀匹配
					path = path.substring(0, path.length() -1);
					if (isMatchFileName && file.getName().startsWith(path)) {
						return false;
					}

					if (!isMatchFileName && file.getAbsolutePath().startsWith(path)) {
						return false;
					}
				} else {
					//直接判断从文件，如果相同，则返回false
					if (isMatchFileName && file.getName().equals(path)) {
						return false;
					}

					if (!isMatchFileName && file.getAbsolutePath().equals(path)) {
						return false;
					}

				}
			}
		}

		return true;
	}

	public static long getYesterdayStartMillis() {
		// Uses the default time zone. Stepping back one day and then zeroing the fields gives
		// 00:00:00.000 of the previous calendar day.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Same previous day as getYesterdayStartMillis, set to 23:59:59.999.
	 */
	public static long getYesterdayEndMillis() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -1);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return calendar.getTimeInMillis();
	}

	public static int parseIntOrDefault(String value, int defaultValue) {
		if (TextUtils.isEmpty(value)) {
			return defaultValue;
		}
		// Trimming can leave an empty string, such as three spaces, which also gives the default.
		// Text like 1.5 or 99999999999 makes parseInt throw, and the default is returned.
		value = value.trim();
		try {
			return TextUtils.isEmpty(value) ? defaultValue : Integer.parseInt(value);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long daysBetween(long firstAccessTime, long lastAccessTime) {
		// Integer division truncates toward zero: 47 hours apart gives 1, and a first time 25
		// hours later gives -1.
		return (lastAccessTime - firstAccessTime) / ONE_DAY_MILLIS;
	}
}
