/*
 * Builds the JSON text of push statistics records, each carrying a numeric state code, a time
 * taken from TimeUtils.currentTime with the given context, and a caller-supplied params object.
 * The three builders differ only in one extra field: a URI string in one, a report flag in the
 * deprecated one. Each is synchronized on the class, and each logs any exception and returns an
 * empty string instead of throwing.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

import com.dianping.base.push.pushservice.util.TimeUtils;

import org.json.JSONObject;

public class StatisticsProtocol {
	
	private static final String TAG = StatisticsProtocol.class.getSimpleName();
	
	/**
	 * State codes written into the "state" field; a builder stores whichever int it is given and
	 * does not check it against this list.
	 */
	public static final int STATE_NEG_ONE = -1;
	public static final int STATE_0 = 0;
	public static final int STATE_1 = 1;
	public static final int STATE_2 = 2;
	public static final int STATE_4 = 4;
	public static final int STATE_5 = 5;
	public static final int STATE_6 = 6;
	public static final int STATE_8 = 8;
	public static final int STATE_9 = 9;
	public static final int STATE_11 = 11;
	public static final int STATE_12 = 12;
	public static final int STATE_14 = 14;
	public static final int STATE_100 = 100;
	public static final int STATE_101 = 101; 
	public static final int STATE_102 = 102;
	public static final int STATE_103 = 103;
	public static final int STATE_104 = 104;
	public static final int STATE_105 = 105;
	public static final int STATE_201 = 201;
	public static final int STATE_301 = 301;
	public static final int STATE_401 = 401;
	public static final int STATE_402 = 402;
	public static final int STATE_403 = 403;
	public static final int STATE_404 = 404;
	
	/**
	 * Returns a JSON object with "state", "time" and "params" as text, or an empty string if
	 * building it throws.
	 */
	public static synchronized String buildStatistics(Context context, int state, JSONObject params) {
		String text = "";
		try {
			JSONObject dto = new JSONObject();
			dto.put("state", state);
			dto.put("time", TimeUtils.currentTime(context));
			// With the platform's org.json, putting a null params removes the key, so the output
			// then has no "params" field.
			dto.put("params", params);
			return dto.toString();
		} catch (Exception exception) {
			Log.error(TAG, exception.toString());
		}
		return text;
	}
	
	public static synchronized String buildStatisticsWithUri(Context context, int state, JSONObject params, String uriString) {
		String text = "";
		try {
			JSONObject dto = new JSONObject();
			dto.put("state", state);
			dto.put("time", TimeUtils.currentTime(context));
			dto.put("params", params);
			// The only field added beyond buildStatistics; a null uriString likewise leaves the
			// key out.
			dto.put("uriString", uriString);
			return dto.toString();
		} catch (Exception exception) {
			Log.error(TAG, exception.toString());
		}
		return text;
	}

	@Deprecated
	public static synchronized String buildStatisticsWithReport(Context context, int state, JSONObject params, boolean needReportStatistics) {
		String text = "";
		try {
			JSONObject dto = new JSONObject();
			dto.put("state", state);
			dto.put("time", TimeUtils.currentTime(context));
			dto.put("params", params);
			dto.put("needReportStatistics", needReportStatistics);
			return dto.toString();
		} catch (Exception exception) {
			Log.error(TAG, exception.toString());
		}
		return text;
	}

}
