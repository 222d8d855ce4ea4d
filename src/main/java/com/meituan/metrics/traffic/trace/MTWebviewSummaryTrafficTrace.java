/*
 * Keeps a summary of traffic in the "mtWebview" category. It also turns a JSON report of webview
 * resources into synthetic traffic records: each resource with an http URL becomes a record sent
 * to TrafficInterceptedManager, tagged with the category that onTrafficIntercepted accepts.
 * reportError logs webview errors through Babel.
 */
package com.meituan.metrics.traffic.trace;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.metricx.helpers.ContextProvider;
import com.meituan.metrics.traffic.TrafficInterceptedManager;
import com.meituan.metrics.traffic.TrafficRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MTWebviewSummaryTrafficTrace extends SummaryTrafficTrace {
    private static final String ERROR_TAG = "mtebviewError";

    private final Gson gson = new Gson();

    public MTWebviewSummaryTrafficTrace() {
        super("mtwebviewSummary");
    }

    /**
     * Gson fills these fields from the JSON. Only url, size and referer are read here.
     */
    private class ResourceUnit {
        String url = "";
        long size;
        int times;
        String referer = "";
        boolean finished;
    }

    private class MTWebviewTrafficUnit {
        ArrayList<ResourceUnit> resources;
        long total_size;
        int count;
    }

    @Override
    public void onTrafficIntercepted(TrafficRecord trafficRecord, int i) {
        if (trafficRecord.getDetail() == null) {
            return;
        }
        // Only records whose detail category is "mtWebview" are added to the summary.
        if (TextUtils.equals("mtWebview", trafficRecord.getDetail().category)) {
            super.onTrafficIntercepted(trafficRecord, i);
        }
    }

    /**
     * Expects a JSON array of units, each with a resources array. Null or empty input, or units
     * without resources, produce no records. Parse errors are printed and swallowed.
     */
    public void parseResourcesJson(String infoJson) {
        try {
            Type propertiesTypeData =  new TypeToken<ArrayList<MTWebviewTrafficUnit>>(){}.getType();
            ArrayList<MTWebviewTrafficUnit> unitArrayList = gson.fromJson(infoJson, propertiesTypeData);

            if(unitArrayList==null || unitArrayList.size()==0)
                return;

            Context context = ContextProvider.getInstance().getContext();

            for (MTWebviewTrafficUnit mtWebviewTrafficUnit: unitArrayList)
            {
                ArrayList<ResourceUnit> resourceUnits = mtWebviewTrafficUnit.resources;
                if(resourceUnits==null || resourceUnits.size()==0)
                    continue;

                reportResources(context, resourceUnits);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
    private void reportResources(Context context, ArrayList<ResourceUnit> resourceUnits) {
        for (ResourceUnit resourceUnit: resourceUnits) {
            // Entries with an empty URL or one that does not start with "http" are skipped.
            if(TextUtils.isEmpty(resourceUnit.url) || !resourceUnit.url.startsWith("http")) {
                continue;
            }
            // The resource size is counted both as download bytes and as the total, with no upload
            // part. An empty referer is stored as "nil".
            TrafficRecord trafficRecord = new TrafficRecord(resourceUnit.url);
            trafficRecord.rxBytes = resourceUnit.size;
            trafficRecord.total = resourceUnit.size;
            trafficRecord.setMTWebviewReferer(TextUtils.isEmpty(resourceUnit.referer)?"nil":resourceUnit.referer);
            TrafficRecord.Detail detail = new TrafficRecord.Detail();
            detail.category = "mtWebview";
            trafficRecord.setDetail(detail);

            // The detail category set above matches the filter in onTrafficIntercepted.
            TrafficInterceptedManager.getInstance().onTrafficIntercepted(context, trafficRecord, 1000);
        }
    }

    /**
     * Sends the result code and action as optional fields under the error tag.
     */
    public void reportError(int result, String action) {
        Map<String, Object> optionalInfos = new HashMap<>();
        optionalInfos.put("result", result);
        optionalInfos.put("action", action);
        Babel.log(new Log.Builder("").optional(optionalInfos).tag(ERROR_TAG).generalChannelStatus(true).build());
    }

}
