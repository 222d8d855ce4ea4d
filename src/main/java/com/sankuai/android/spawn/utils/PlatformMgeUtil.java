/*
 * Builds JSON payloads for view-depth and item-trace analytics events and passes them to
 * AnalyseUtils.logEventValues. sendViewDepths walks a trace-id-to-depth map and calls
 * sendViewDepth once per entry. Each single-event method writes the trace id first and then copies
 * every tag into the same JSON object.
 */
package com.sankuai.android.spawn.utils;

import com.google.gson.JsonObject;

import java.util.HashMap;

public class PlatformMgeUtil {

    public static final String viewDepthKey = "viewdepth";
    public static final String traceIdKey = "traceid";

    public static final String dealType = "deal";
    public static final String poiType = "poi";

    public static void sendViewDepths(String cat, String lab, HashMap<String, String> tagsMap, HashMap<String,Integer> viewDepthMap){
        for(String traceId: viewDepthMap.keySet()) {
            int viewDepth = viewDepthMap.get(traceId);
           sendViewDepth(cat,lab,tagsMap,traceId,viewDepth);
        }
    }


    public static void sendViewDepth(String cat,String lab,HashMap<String, String> tagsMap, String traceId,int viewDepth){
        JsonObject jo = new JsonObject();
        jo.addProperty(traceIdKey, traceId);
        jo.addProperty(viewDepthKey, viewDepth);
        if (tagsMap != null) {
            // Tags are added after the fixed keys, and Gson's addProperty replaces an existing
            // member, so a tag named "traceid" or "viewdepth" overwrites those values.
            for (String key : tagsMap.keySet())
                jo.addProperty(key, tagsMap.get(key));
        }
        AnalyseUtils.logEventValues(cat, lab, null, jo.toString());
    }

    public static void sendItemTrace(String cat, String lab, String traceId, HashMap<String, String> tagsMap, String itemId, String itemType) {
        JsonObject jo = new JsonObject();
        jo.addProperty(traceIdKey, traceId);
        if (tagsMap != null) {
            for (String key : tagsMap.keySet())
                jo.addProperty(key, tagsMap.get(key));
        }
        // The item id and type go into a separate JSON object passed as the third argument, while
        // the trace id and tags go in the fourth.
        JsonObject ij = new JsonObject();
        ij.addProperty("itemid", itemId);
        ij.addProperty("itemtype", itemType);
        AnalyseUtils.logEventValues(cat, lab, ij.toString(), jo.toString());
    }

}
