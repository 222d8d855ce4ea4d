/*
 * Keeps per-day download and upload byte counts, split by an integer connect type, and converts a
 * map of days to and from a JSON array. toJson writes one object per day with its date plus one
 * nested object per connect type, keyed by that type as a string. Each nested object holds
 * download_size and upload_size. fromJson reads the array back but probes only connect types -1
 * through 4. Traffic whose total is zero is dropped on writing, and getTotalSize sums every type
 * for the day.
 */
package com.sankuai.xm.monitor.statistics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayTraffic {


    private static final String DATE_KEY = "date";

    private String mDate;
    /**
     * Keyed by connect type; putTraffic skips null values, so entries added through it are never
     * null.
     */
    private Map<Integer, Traffic> mTrafficMap = new HashMap<>();

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public DayTraffic.Traffic getTraffic(int connectType) {
        return mTrafficMap.get(connectType);
    }

    public void putTraffic(int connectType, DayTraffic.Traffic traffic) {

        if(traffic == null){
            return;
        }

        mTrafficMap.put(connectType, traffic);
    }

    public Map<Integer, DayTraffic.Traffic> getTrafficMap() {
        return mTrafficMap;
    }

    public static String toJson(Map<String, DayTraffic> dayTrafficMap) {
        // A null or empty input gives an empty string, not "[]".
        if (dayTrafficMap == null || dayTrafficMap.size() == 0) {
            return "";
        }

        JSONArray dayTrafficArray = new JSONArray();

        try {

            // The map's keys are not written; each day's date comes from the DayTraffic object
            // itself, and null days are skipped.
            for (Map.Entry<String, DayTraffic> entry : dayTrafficMap.entrySet()) {

                DayTraffic dayTraffic = entry.getValue();

                if(dayTraffic == null){
                    continue;
                }

                JSONObject dayTrafficJson = new JSONObject();

                dayTrafficJson.put(DATE_KEY, dayTraffic.getDate());

                for (Map.Entry<Integer, DayTraffic.Traffic> trafficEntry : dayTraffic.getTrafficMap().entrySet()) {
                    JSONObject trafficJson = DayTraffic.Traffic.toJson(trafficEntry.getValue());

                    if(trafficJson != null) {
                        // The connect type becomes the key as a string, e.g. type 1 is stored
                        // under "1".
                        dayTrafficJson.put(String.valueOf(trafficEntry.getKey()), trafficJson);
                    }
                }

                dayTrafficArray.put(dayTrafficJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dayTrafficArray = null;
        }


        return dayTrafficArray != null ? dayTrafficArray.toString() : "";
    }

    public static Map<String, DayTraffic> fromJson(String json) {
        Map<String, DayTraffic> dayTrafficMap = new HashMap<>();

        JSONArray dayTrafficArray = null;

        try {
            dayTrafficArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
            // Text that does not parse as a JSON array yields an empty map.
            return dayTrafficMap;
        }

        int size = dayTrafficArray.length();

        for (int i = 0; i < size; i++) {
            DayTraffic dayTraffic = new DayTraffic();

            JSONObject dayTrafficJson = dayTrafficArray.optJSONObject(i);

            dayTraffic.setDate(dayTrafficJson.optString(DATE_KEY));

            // Only these six connect types are read; traffic written under any other type key is
            // not restored.
            dayTraffic.putTraffic(-1, DayTraffic.Traffic.fromJson(dayTrafficJson, String.valueOf(-1)));
            dayTraffic.putTraffic(0, DayTraffic.Traffic.fromJson(dayTrafficJson, String.valueOf(0)));
            dayTraffic.putTraffic(1, DayTraffic.Traffic.fromJson(dayTrafficJson, String.valueOf(1)));
            dayTraffic.putTraffic(2, DayTraffic.Traffic.fromJson(dayTrafficJson, String.valueOf(2)));
            dayTraffic.putTraffic(3, DayTraffic.Traffic.fromJson(dayTrafficJson, String.valueOf(3)));
            dayTraffic.putTraffic(4, DayTraffic.Traffic.fromJson(dayTrafficJson, String.valueOf(4)));

            // Days are keyed by their date string, so a later element with the same date replaces
            // an earlier one, and a missing date gives the key "".
            dayTrafficMap.put(dayTraffic.getDate(), dayTraffic);
        }

        return dayTrafficMap;
    }

    public long getTotalSize() {

        long totalSize = 0;

        for (DayTraffic.Traffic trafficEntry : mTrafficMap.values()) {
            // Adds download plus upload across all types, e.g. type 0 with 100 and 20 plus type 1
            // with 5 and 5 gives 130.
            totalSize += trafficEntry.getTotalSize();
        }

        return totalSize;
    }

    public static class Traffic {

        private static final String DOWNLOAD_SIZE_KEY = "download_size";
        private static final String UPLOAD_SIZE_KEY = "upload_size";

        private long mDownloadSize;
        private long mUploadSize;

        public long getTotalSize() {
            return mDownloadSize + mUploadSize;
        }

        public long getDownloadSize() {
            return mDownloadSize;
        }

        public void setDownloadSize(long downloadSize) {
            this.mDownloadSize = downloadSize;
        }

        public long getUploadSize() {
            return mUploadSize;
        }

        public void setUploadSize(long uploadSize) {
            this.mUploadSize = uploadSize;
        }

        public static JSONObject toJson(DayTraffic.Traffic traffic) {
            // Zero-total traffic returns null, so the day's JSON omits it; on reading, that type
            // is absent, fromJson returns null, and putTraffic skips it.
            if (traffic == null || traffic.getTotalSize() == 0) {
                return null;
            }

            JSONObject trafficJson = new JSONObject();

            try {
                trafficJson.put(DOWNLOAD_SIZE_KEY, traffic.getDownloadSize());
                trafficJson.put(UPLOAD_SIZE_KEY, traffic.getUploadSize());
            } catch (JSONException e) {
                e.printStackTrace();
                trafficJson = null;
            }


            return trafficJson;
        }

        public static DayTraffic.Traffic fromJson(JSONObject dayTrafficJson, String connectType) {

            if (dayTrafficJson == null) {
                return null;
            }

            // A missing type key gives null, while a missing size inside an existing entry reads
            // as 0 through optLong.
            JSONObject trafficJson = dayTrafficJson.optJSONObject(connectType);
            if (trafficJson == null) {
                return null;
            }

            DayTraffic.Traffic traffic = new DayTraffic.Traffic();

            traffic.setDownloadSize(trafficJson.optLong(DOWNLOAD_SIZE_KEY));
            traffic.setUploadSize(trafficJson.optLong(UPLOAD_SIZE_KEY));

            return traffic;
        }

        @Override
        public String toString() {
            return "Traffic{" +
                    "mDownloadSize=" + mDownloadSize +
                    ", mUploadSize=" + mUploadSize +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "DayTraffic{" +
                "mDate='" + mDate + '\'' +
                ", mTrafficMap=" + mTrafficMap +
                '}';
    }
}
