/*
 * Adds up the SDK's HTTP traffic per local calendar day and per numeric traffic type. A caller
 * builds one TrafficStatistics per request, feeding it the url, type and the sizes of headers and
 * bodies. Each size setter adds to a running total instead of replacing it. commit (or report)
 * then logs the totals and hands them to the shared instance, whose synchronized addTraffic
 * creates the day's and the type's entries on first use and adds the sizes to them. The counters
 * are only kept in memory.
 */
package com.sankuai.xm.monitor.statistics;

import com.sankuai.xm.log.MLog;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Counts the SDK's HTTP traffic per day and per traffic type; each request is described by a
 * TrafficStatistics and counted when it commits.
 */
public class TrafficStatisticsContext {

    /**
     * The single counter that every TrafficStatistics commits into.
     */
    private static final TrafficStatisticsContext INSTANCE = new TrafficStatisticsContext();

    // 按日期记录的流量
    private final Map<String, DayTraffic> dayTraffics = new HashMap<>();

    public static TrafficStatisticsContext getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the sizes to today's traffic of the type.
     */
    public synchronized void addTraffic(int type, long downloadSize, long uploadSize) {
        // The key is the device's current local date as yyyy-MM-dd, with Locale.US digits, so
        // traffic after midnight starts a new entry.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        DayTraffic dayTraffic = dayTraffics.get(date);
        // Entries are made on first use; the method's lock keeps two threads from creating the
        // same day twice.
        if (dayTraffic == null) {
            dayTraffic = new DayTraffic();
            dayTraffic.setDate(date);
            dayTraffics.put(date, dayTraffic);
        }
        DayTraffic.Traffic traffic = dayTraffic.getTraffic(type);
        // A type seen for the first time that day gets a zeroed counter before the sizes are
        // added.
        if (traffic == null) {
            traffic = new DayTraffic.Traffic();
            dayTraffic.putTraffic(type, traffic);
        }
        // Sums into the existing totals: two requests of 100 and 50 downloaded bytes leave 150 for
        // that day and type.
        traffic.setDownloadSize(traffic.getDownloadSize() + downloadSize);
        traffic.setUploadSize(traffic.getUploadSize() + uploadSize);
    }

    /**
     * One request's traffic: what was sent (headers and body) and received.
     */
    public static class TrafficStatistics {
        /**
         * Only per-request state; nothing here reaches the shared map until commit.
         */
        private URL url;
        private int type;
        private long requestSize;
        private long responseSize;
        private String host;
        private float version;
        private float sampleRate;
        private int responseCode;

        /**
         * Returns a new, zeroed object on every call; objects are not pooled or reused.
         */
        public static TrafficStatistics obtain() {
            return new TrafficStatistics();
        }

        public TrafficStatistics setUrl(URL url) {
            this.url = url;
            return this;
        }

        public TrafficStatistics setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Adds the character count of the headers (see headersSize) to the running upload total.
         */
        public TrafficStatistics setRequestHeaders(Map<String, List<String>> headers) {
            requestSize += headersSize(headers);
            return this;
        }

        /**
         * Accumulates: setRequestSize(100) then setRequestSize(50) leaves requestSize at 150, so
         * calling the same setter twice for one body counts it twice.
         */
        public TrafficStatistics setRequestSize(long size) {
            requestSize += size;
            return this;
        }

        /**
         * Adds the headers' character count to the running download total.
         */
        public TrafficStatistics setResponseHeaders(Map<String, List<String>> headers) {
            responseSize += headersSize(headers);
            return this;
        }

        public TrafficStatistics setResponseSize(long size) {
            responseSize += size;
            return this;
        }

        /**
         * Alias of setType: the tag is the traffic type the sizes are counted under.
         */
        public TrafficStatistics setTag(int type) {
            return setType(type);
        }

        public TrafficStatistics setHost(String host) {
            this.host = host;
            return this;
        }

        public TrafficStatistics setVersion(float version) {
            this.version = version;
            return this;
        }

        public TrafficStatistics setSampleRate(float sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public TrafficStatistics setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        /**
         * The four setters below all feed the same two totals; header and body sizes are not kept
         * apart.
         */
        public TrafficStatistics setRequestHeaderSize(long size) {
            return setRequestSize(size);
        }

        public TrafficStatistics setRequestBodySize(long size) {
            return setRequestSize(size);
        }

        public TrafficStatistics setResponseHeaderSize(long size) {
            return setResponseSize(size);
        }

        public TrafficStatistics setResponseBodySize(long size) {
            return setResponseSize(size);
        }

        /**
         * Received bytes are counted as response (download) size.
         */
        public TrafficStatistics setReceivedBytes(long size) {
            return setResponseSize(size);
        }

        /**
         * Same as commit.
         */
        public void report() {
            commit();
        }

        /** Counts this request's traffic. */
        public void commit() {
            // Logs the totals at debug level before counting them.
            MLog.debug("traffic", "type=%d url=%s host=%s v=%s code=%d up=%d down=%d", type, url, host, version, responseCode, requestSize, responseSize);
            // The response total is passed as the download size and the request total as the
            // upload size; committing the same object twice adds its sizes twice.
            TrafficStatisticsContext.getInstance().addTraffic(type, responseSize, requestSize);
        }

        /**
         * Sums the lengths, in chars rather than encoded bytes, of every key and value, without
         * separators or line ends; for example {"Host": ["a.b"]} gives 4 + 3 = 7. Null maps, keys,
         * value lists and values each add nothing.
         */
        private static long headersSize(Map<String, List<String>> headers) {
            long size = 0;
            if (headers == null) {
                return size;
            }
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey() != null) {
                    size += entry.getKey().length();
                }
                if (entry.getValue() != null) {
                    for (String value : entry.getValue()) {
                        size += value == null ? 0 : value.length();
                    }
                }
            }
            return size;
        }
    }
}
