/*
 * Reports IoT data from its own looper thread. Each scheduleOfflineReport call runs one numbered
 * cycle, which isReportAllowed may pause; otherwise it sends pending database rows for the links
 * due in that cycle. scheduleRealTimeReport sends what the in-memory board holds. Both paths group
 * entities by link, batch them and build a JSON payload per batch for ReportApi. Network callbacks
 * post back to the same looper, record the cycle outcome, release the in-flight entities and
 * delete those the server accepted, leaving failed ones for a later send.
 */
package com.meituan.banma.matrix.wifi.link.handler;

import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.HandlerThread;
import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.matrix.wifi.config.MatrixConfig;
import com.meituan.banma.matrix.wifi.link.monitor.LinkMonitor;
import com.meituan.banma.matrix.wifi.link.report.LinkReporter;
import com.meituan.banma.matrix.wifi.link.request.ReportApi;
import com.meituan.banma.matrix.wifi.link.request.ReportResult;
import com.meituan.banma.matrix.wifi.link.storage.IotDataBoard;
import com.meituan.banma.matrix.wifi.link.storage.IotDatabase;
import com.meituan.banma.matrix.wifi.link.storage.entity.DataEntity;
import com.meituan.banma.matrix.wifi.link.storage.entity.LinkInfo;
import com.meituan.banma.matrix.wifi.log.MatrixLog;
import com.meituan.banma.matrix.wifi.net.BanmaNetError;
import com.meituan.banma.matrix.wifi.net.BaseBanmaResponse;
import com.meituan.banma.matrix.wifi.net.BaseSubscriber;
import com.meituan.banma.matrix.wifi.net.RetrofitService;
import com.meituan.banma.matrix.wifi.time.AppClock;
import com.meituan.banma.matrix.wifi.utils.CollectionUtils;
import com.meituan.banma.matrix.wifi.utils.DataCompressor;
import com.meituan.banma.matrix.wifi.utils.IotJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IotReportThread extends HandlerThread {
    private static final int MAX_CYCLE_COUNT = 1000;
    private static final String TAG = "IotReportThread";
    /**
     * Created lazily by getWorkHandler; the callbacks post through this field directly, relying on
     * every send starting in a runnable posted by getWorkHandler.
     */
    android.os.Handler handler;
    /**
     * Current offline cycle, -1 before the first one. After 999 it returns to 0 while
     * reportStatuses is cleared, so from the first cycle on, that cycle's entry sits at this
     * index.
     */
    int cycleIndex = -1;
    // status per cycle: 0 paused, 1 reported successfully, 2 otherwise
    List<Integer> reportStatuses = new ArrayList();
    /**
     * Cycles between reports per link id, computed once per link and kept even if its type
     * interval changes later.
     */
    private Map<Long, Integer> intervalByLinkId = new HashMap();
    private Map<String, Integer> intervalByLinkType = new HashMap();
    /**
     * Offline row ids that were sent but not yet answered; a later cycle that queries them again
     * skips them until a callback releases them.
     */
    private Set<Long> reportedIds = new HashSet();

    public IotReportThread(String name) {
        super(name);
    }

    /**
     * Only JSON objects are kept. Each gets uploadId, its position in the outgoing list, plus
     * reportTime in seconds, and map ties that uploadId to the entity's id so the server's fail
     * list can be traced back.
     */
    private void appendJsonEntry(List<JsonObject> list, JsonElement jsonElement, DataEntity dataEntity, Map<Integer, Long> map) {
        if (jsonElement.isJsonObject()) {
            JsonObject asJsonObject = jsonElement.getAsJsonObject();
            int size = list.size();
            asJsonObject.addProperty("uploadId", Integer.valueOf(size));
            asJsonObject.addProperty("reportTime", Long.valueOf(AppClock.getCurrentTimeMillis() / 1000));
            list.add(asJsonObject);
            map.put(Integer.valueOf(size), Long.valueOf(dataEntity.getId()));
        }
    }

    private boolean isReportAllowed() {
        int retryCount = MatrixConfig.retryCount;
        int threadCount = MatrixConfig.threadCount;
        int pausedCount = 0;
        // There is too little history for a full look-back, as also in the first cycles after the
        // wrap to 0, so reporting is allowed.
        if (this.cycleIndex < retryCount || this.cycleIndex < threadCount) {
            return true;
        }
        // Walks back over the larger of the two windows: with retryCount 3, threadCount 2 and
        // cycleIndex 5 it reads cycles 4, 3 and 2.
        for (int cycle = this.cycleIndex - 1; cycle >= this.cycleIndex - retryCount || cycle >= this.cycleIndex - threadCount; cycle--) {
            if (this.reportStatuses.get(cycle).intValue() == 1) {
                return true;
            }
            // One success anywhere in the window allows this cycle; pauses are counted only within
            // the last threadCount cycles, 4 and 3 in the example.
            if (this.reportStatuses.get(cycle).intValue() == 0 && cycle >= this.cycleIndex - threadCount) {
                pausedCount++;
            }
        }
        // Without a success, this cycle runs only if all of the last threadCount cycles were
        // paused, so after that many pauses in a row one attempt gets through.
        return pausedCount == threadCount;
    }

    /**
     * getLooper returns null for a thread that is not alive, so start must be called before the
     * first schedule call.
     */
    private android.os.Handler getWorkHandler() {
        if (this.handler == null) {
            this.handler = new android.os.Handler(getLooper());
        }
        return this.handler;
    }

    private List<Long> getLinkIdsToReport() {
        int linkTypeInterval;
        ArrayList arrayList = new ArrayList();
        List links = LinkReporter.getInstance().getLinks();
        // The report interval divided by 1000, raised to 60 whenever it is 60 or less.
        int reportInterval = (int) (LinkReporter.getReportInterval() / 1000);
        if (reportInterval <= 60) {
            reportInterval = 60;
        }
        for (LinkInfo linkInfo : (List<LinkInfo>) links) {
            if (!this.intervalByLinkId.containsKey(Long.valueOf(linkInfo.getId()))) {
                linkTypeInterval = LinkReporter.maxCachedLinks;
                if (this.intervalByLinkType.containsKey(linkInfo.getLinkType())) {
                    linkTypeInterval = this.intervalByLinkType.get(linkInfo.getLinkType()).intValue();
                }
                // Integer division: a type interval of 300 over a report interval of 60 gives 5
                // cycles, and anything under one cycle is raised to 1 so the link is due every
                // cycle.
                int cycleInterval = linkTypeInterval / reportInterval;
                if (cycleInterval < 1) {
                    cycleInterval = 1;
                }
                this.intervalByLinkId.put(Long.valueOf(linkInfo.getId()), Integer.valueOf(cycleInterval));
            }
            // A link with 5 cycles is due when cycleIndex is 4, 9, 14 and so on.
            if ((this.cycleIndex + 1) % this.intervalByLinkId.get(Long.valueOf(linkInfo.getId())).intValue() == 0) {
                arrayList.add(Long.valueOf(linkInfo.getId()));
            }
        }
        return arrayList;
    }

    /**
     * Builds a column-wise payload: entities {"a":1,"b":2} and {"a":3} give
     * {"a":"[1,3]","b":"[2,null]","reportTime":...}, with each column stored as JSON text in a
     * string property.
     */
    private Pair<String, Integer> buildArrayPayload(List<DataEntity> list, LinkInfo linkInfo, Map<Integer, Long> map) {
        String json;
        JsonParser jsonParser = new JsonParser();
        if (list == null || list.size() <= 0) {
            return new Pair<>("", 0);
        }
        HashMap hashMap = new HashMap();
        JsonElement parse = null;
        try {
            // Columns come only from the first entity: keys found only in later entities are left
            // out, and if the first does not parse to an object only reportTime is sent.
            parse = jsonParser.parse(list.get(0).getData());
        } catch (Exception e) {
            LogUtils.logThrowable(TAG, new Throwable("Illegal dataentity"));
        }
        if (parse != null && parse.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : parse.getAsJsonObject().entrySet()) {
                String key = entry.getKey();
                if (!hashMap.containsKey(key)) {
                    hashMap.put(key, new JsonArray());
                }
            }
        }
        for (DataEntity dataEntity : list) {
            JsonElement parse2;
            try {
                parse2 = jsonParser.parse(dataEntity.getData());
            } catch (Exception e) {
                LogUtils.logThrowable(TAG, new Throwable("Illegal dataentity"));
                continue;
            }
            if (parse2.isJsonObject()) {
                // A missing key adds a JSON null, keeping one slot per entity that parsed to an
                // object.
                for (String key : (Set<String>) hashMap.keySet()) {
                    ((JsonArray) hashMap.get(key)).add(parse2.getAsJsonObject().get(key));
                }
            }
        }
        JsonObject jsonObject = new JsonObject();
        for (String key : (Set<String>) hashMap.keySet()) {
            jsonObject.addProperty(key, IotJson.getGson().toJson((JsonElement) hashMap.get(key)));
        }
        jsonObject.addProperty("reportTime", Long.valueOf(AppClock.getCurrentTimeMillis() / 1000));
        String json2 = IotJson.getGson().toJson((JsonElement) jsonObject);
        if (linkInfo.isCompressed()) {
            json = DataCompressor.gzipCompressToBase64(json2);
        } else {
            json = json2;
        }
        // The count is the batch size, including entities that failed to parse.
        return new Pair<>(json, Integer.valueOf(list.size()));
    }

    /**
     * Builds a flat JSON array: an entity holding an object adds one entry, and an entity holding
     * an array adds one per element. The count covers every element seen this way.
     */
    private Pair<String, Integer> buildPayload(List<DataEntity> list, LinkInfo linkInfo, Map<Integer, Long> map) {
        String json;
        if (linkInfo.isArrayData()) {
            return buildArrayPayload(list, linkInfo, map);
        }
        JsonParser jsonParser = new JsonParser();
        ArrayList arrayList = new ArrayList();
        Iterator<DataEntity> it = list.iterator();
        int i = 0;
        while (it.hasNext()) {
            DataEntity next = it.next();
            try {
                JsonElement parse = jsonParser.parse(next.getData());
                if (parse.isJsonObject()) {
                    i++;
                    appendJsonEntry(arrayList, parse, next, map);
                } else if (parse.isJsonArray()) {
                    Iterator<JsonElement> it2 = parse.getAsJsonArray().iterator();
                    while (it2.hasNext()) {
                        i++;
                        appendJsonEntry(arrayList, it2.next(), next, map);
                    }
                }
            } catch (Exception e) {
                LogUtils.logThrowable(TAG, new Throwable("Illegal dataentity"));
            }
        }
        String json2 = IotJson.getGson().toJson(arrayList);
        // Compressed links pass the JSON through DataCompressor.gzipCompressToBase64, and
        // sendReport sends flag 1 for them instead of 2.
        if (linkInfo.isCompressed()) {
            json = DataCompressor.gzipCompressToBase64(json2);
        } else {
            json = json2;
        }
        return new Pair<>(json, Integer.valueOf(i));
    }

    private void reportOfflineCache() {
        MatrixLog.logDebug(TAG, "report offline cache data");
        List<Long> linkIdsToReport = getLinkIdsToReport();
        if (linkIdsToReport.size() > 0) {
            Long[] lArr = new Long[linkIdsToReport.size()];
            linkIdsToReport.toArray(lArr);
            try {
                List<DataEntity> queryByLinkIds = IotDatabase.getInstance().iotDao().queryPendingByLinkIds(lArr, MatrixConfig.maxDataSize);
                reportEntities(queryByLinkIds, true);
            } catch (SQLiteDatabaseCorruptException e) {
                LogUtils.logThrowable(TAG, e);
                // A corrupt database resets the shared instance, and nothing is reported this
                // cycle.
                IotDatabase.resetInstance();
            }
        }
    }

    /**
     * isOffline is true for offline rows from the database and false for real-time data held in memory.
     */
    private void reportEntities(List<DataEntity> list, boolean isOffline) {
        if (list != null && !list.isEmpty()) {
            HashMap hashMap = new HashMap();
            int i = 0;
            for (DataEntity dataEntity : list) {
                // Offline rows already in flight are skipped and the rest are marked in flight;
                // real-time entities are always taken.
                if (!isOffline || !this.reportedIds.contains(Long.valueOf(dataEntity.getId()))) {
                    if (!hashMap.containsKey(Long.valueOf(dataEntity.getLinkId()))) {
                        hashMap.put(Long.valueOf(dataEntity.getLinkId()), new ArrayList());
                    }
                    ((List) hashMap.get(Long.valueOf(dataEntity.getLinkId()))).add(dataEntity);
                    if (isOffline) {
                        this.reportedIds.add(Long.valueOf(dataEntity.getId()));
                    } else {
                        // Real-time entities are numbered 0, 1, 2 and so on in load order, giving
                        // each a distinct id within this call for the fail-list matching in
                        // restoreUnreported.
                        dataEntity.setId(i);
                        i++;
                    }
                }
            }
            for (Long l : (Set<Long>) hashMap.keySet()) {
                LinkInfo linkById = LinkReporter.getInstance().getLinkById(l.longValue());
                // Links the reporter does not know are skipped; the rest go out in batches of
                // MatrixConfig.maxRecordsPerBatch, one request each.
                if (linkById != null) {
                    Iterator it = CollectionUtils.partition((List) hashMap.get(l), MatrixConfig.maxRecordsPerBatch).iterator();
                    while (it.hasNext()) {
                        sendReport((List) it.next(), linkById, isOffline);
                    }
                }
            }
        }
    }

    /**
     * Sends one batch; buildPayload fills hashMap with uploadId to entity id, which later turns
     * the server's fail list into entity ids.
     */
    private void sendReport(final List<DataEntity> list, final LinkInfo linkInfo, final boolean isOffline) {
        final HashMap hashMap = new HashMap();
        final Pair<String, Integer> buildPayload = buildPayload(DataEntity.reportEntity(list), linkInfo, hashMap);
        String payload = buildPayload.first;
        // The request carries the link's relative URL, the payload, the current time in seconds, 1
        // for a compressed payload or 2 otherwise, and the link type.
        RetrofitService.getInstance().getService(ReportApi.class).report(linkInfo.getRelativeUrl(), payload, String.valueOf(AppClock.getCurrentTimeMillis() / 1000), linkInfo.isCompressed() ? 1 : 2, linkInfo.getLinkType()).subscribe(new BaseSubscriber<ReportResult>() {
            @Override
            public boolean isSuccess(BaseBanmaResponse<ReportResult> baseBanmaResponse) {
                if (super.isSuccess(baseBanmaResponse)) {
                    return true;
                }
                // these server codes are treated as success as well
                return baseBanmaResponse.code == 150101 || baseBanmaResponse.code == 150102 || baseBanmaResponse.code == 150106;
            }

            @Override
            public void onFailure(BanmaNetError banmaNetError) {
                // Callbacks are posted to this thread's handler so they change cycle and in-flight
                // state on the same thread as the cycles.
                IotReportThread.this.handler.post(new Runnable() {
                    public void run() {
                        // Real-time sends can finish before any offline cycle, while cycleIndex is
                        // -1 and the list is empty, hence the bounds check. A failure changes only
                        // a paused cycle to 2, leaving one already marked 1 or 2 as it is.
                        if (IotReportThread.this.cycleIndex >= 0 && IotReportThread.this.cycleIndex < IotReportThread.this.reportStatuses.size() && IotReportThread.this.reportStatuses.get(IotReportThread.this.cycleIndex).intValue() == 0) {
                            IotReportThread.this.reportStatuses.set(IotReportThread.this.cycleIndex, 2);
                        }
                        // Nothing is deleted on failure: offline rows leave the in-flight set and
                        // real-time entities are passed to releaseLoaded, so both stay stored for
                        // another send.
                        if (isOffline) {
                            IotReportThread.this.releaseReported(list);
                        } else {
                            IotDataBoard.getInstance().releaseLoaded(list);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(int code, final String msg, final ReportResult reportResult) {
                IotReportThread.this.handler.post(new Runnable() {
                    public void run() {
                        // The cycle current when the answer arrives is marked successful, which
                        // need not be the cycle that sent the batch.
                        if (IotReportThread.this.cycleIndex >= 0 && IotReportThread.this.cycleIndex < IotReportThread.this.reportStatuses.size()) {
                            IotReportThread.this.reportStatuses.set(IotReportThread.this.cycleIndex, 1);
                        }
                        if (isOffline) {
                            IotReportThread.this.releaseReported(list);
                        } else {
                            IotDataBoard.getInstance().releaseLoaded(list);
                        }
                        ArrayList arrayList = new ArrayList();
                        // Fail-list values are uploadIds, cast to int and looked up in hashMap;
                        // values with no entry there are ignored.
                        if (!(reportResult == null || reportResult.getFailList() == null)) {
                            for (Long longValue : reportResult.getFailList()) {
                                long longValue2 = longValue.longValue();
                                if (hashMap.containsKey(Integer.valueOf((int) longValue2))) {
                                    arrayList.add(hashMap.get(Integer.valueOf((int) longValue2)));
                                }
                            }
                            // LinkMonitor gets the accepted count, e.g. 10 entries with 2 failures
                            // reports 8.
                            LinkMonitor.getInstance().report(linkInfo.getLinkType(), buildPayload.second.intValue() - reportResult.getFailList().size());
                        } else {
                            LinkMonitor.getInstance().report(linkInfo.getLinkType(), buildPayload.second.intValue());
                        }
                        // Everything except the failed entities is deleted or removed, so only the
                        // failed ones are sent again.
                        IotReportThread.this.restoreUnreported(list, arrayList, isOffline);
                    }
                });
            }
        });
    }

    private void reportRealTimeData() {
        List<DataEntity> load = IotDataBoard.getInstance().load();
        MatrixLog.logDebug(TAG, " start reportRealTimeData");
        reportEntities(load, false);
    }

    /**
     * Takes the entities out of the in-flight set so a later offline cycle can query and send them
     * again.
     */
    final void releaseReported(List<DataEntity> list) {
        for (DataEntity dataEntity : list) {
            this.reportedIds.remove(Long.valueOf(dataEntity.getId()));
        }
    }

    /**
     * Entities not named in failedIds (all of them when failedIds is empty), the ones the server took, are
     * deleted through the DAO for offline data, or removed from the board for real-time data, so
     * they are not sent again. Errors are only logged.
     */
    final void restoreUnreported(List<DataEntity> list, List<Long> failedIds, boolean isOffline) {
        ArrayList arrayList = new ArrayList();
        if (failedIds == null || failedIds.size() <= 0) {
            arrayList.addAll(list);
        } else {
            for (DataEntity dataEntity : list) {
                if (!failedIds.contains(Long.valueOf(dataEntity.getId()))) {
                    arrayList.add(dataEntity);
                }
            }
        }
        if (arrayList.size() != 0) {
            try {
                if (isOffline) {
                    IotDatabase.getInstance().iotDao().deleteData(arrayList);
                } else {
                    IotDataBoard.getInstance().remove(arrayList);
                }
            } catch (Throwable throwable) {
                MatrixLog.logThrowable(TAG, throwable);
            }
        }
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
    }

    /**
     * Each call queues one offline cycle on this looper, so cycles run one after another and never
     * alongside real-time sends; only their network answers arrive later.
     */
    public void scheduleOfflineReport() {
        getWorkHandler().post(new Runnable() {
            public void run() {
                IotReportThread.this.cycleIndex++;
                // At 1000 the counter and the status history start over, which lets the next few
                // cycles report regardless of earlier pauses.
                if (IotReportThread.this.cycleIndex >= 1000) {
                    IotReportThread.this.cycleIndex = 0;
                    IotReportThread.this.reportStatuses.clear();
                }
                IotReportThread.this.reportStatuses.add(2);
                // The pause check applies only when expiredLossMonitorEnabled is 1; otherwise
                // every cycle reports.
                if (MatrixConfig.expiredLossMonitorEnabled != 1 || IotReportThread.this.isReportAllowed()) {
                    IotReportThread.this.reportOfflineCache();
                    return;
                }
                // A paused cycle is marked 0 and logged to LinkMonitor as iotLinkPauseTime with
                // value 1.
                IotReportThread.this.reportStatuses.set(IotReportThread.this.cycleIndex, 0);
                LinkMonitor.getInstance().reportLink("iotLinkPauseTime", null, 1);
            }
        });
    }

    public void scheduleRealTimeReport() {
        getWorkHandler().post(new Runnable() {
            public void run() {
                IotReportThread.this.reportRealTimeData();
            }
        });
    }

    /**
     * The interval is divided by the report interval in seconds; links already in intervalByLinkId
     * keep their cached cycle count.
     */
    public void setLinkTypeInterval(String linkType, int interval) {
        this.intervalByLinkType.put(linkType, Integer.valueOf(interval));
    }
}
