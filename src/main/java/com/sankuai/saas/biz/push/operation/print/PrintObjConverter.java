/*
 * Turns one pushed print message, a fastjson JSONObject, into a list of PrintMsgBO objects that
 * can each be printed on their own. convertToPrintMsgs first copies the top-level fields into a
 * base PrintMsgBO. It then picks a path by that object's unifyPushFlag. The unified path treats
 * the template field as a JSON array of UnifyPrintMsgInfo, decompressing it first if needed, while
 * the combined path reads the combineMessageInfoList array into PrintMsgInfo items. In both paths
 * each non-null item yields printMsgBO.copy() with its own request id, scene and content fields
 * set. The unified path reports its timings and failures through PrintTraceReporter and
 * PrintReporter.
 */
package com.sankuai.saas.biz.push.operation.print;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.sankuai.ng.commonutils.GsonUtils;
import com.sankuai.saas.biz.order.legacyprint.model.PrintSceneConfig;
import com.sankuai.saas.biz.push.operation.print.PrintTraceReporter.EVENT;
import com.sankuai.saas.biz.push.operation.print.PrintTraceReporter.VALUE;
import com.sankuai.saas.biz.push.operation.print.algorithm.ZstdUtils;
import com.sankuai.saas.common.util.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 该类用来进行传入对象转换，生成PrintMsgBO，PrintMsgInfo
 */
public class PrintObjConverter {
    private static final String TAG = "PrintObjConverter";

    /**
     * One shared instance, used only by convertUnifiedMessages to decompress templates.
     */
    private static ZstdUtils zstdUtils = new ZstdUtils();
    /**
     * The message must be non-null, since buildPrintMsgBO reads from it directly. The returned
     * list may be empty when a unified template fails to parse, and in the combined path it holds
     * just the base object when there are no combine items.
     */
    public static List<PrintMsgBO> convertToPrintMsgs(JSONObject message) {
        PrintMsgBO printMsgBO = buildPrintMsgBO(message);
        if (printMsgBO.unifyPushFlag) { // 统一模版处理
            return convertUnifiedMessages(printMsgBO);
        } else {// 合单小票处理
            return convertCombinedMessages(printMsgBO, message);
        }
    }

    /**
     * With combine items, the base object acts only as a template: each non-null PrintMsgInfo
     * produces a copy carrying that info, its requestId, its printSceneUniqueKey and its
     * printAttributeType.
     */
    private static List<PrintMsgBO> convertCombinedMessages(PrintMsgBO printMsgBO, JSONObject message) {
        List<PrintMsgInfo> printMsgInfoList = getCombineMessageInfoList(message);
        boolean isEmptyCombineMessageInfoList = CollectionUtils.isEmpty(printMsgInfoList);
        // This branch is taken for an absent or empty array, and also when parsing fails before
        // the first item, because getCombineMessageInfoList then returns an empty list; the base
        // object is returned as a one-element list.
        if (isEmptyCombineMessageInfoList) {
            return Collections.singletonList(printMsgBO);
        }
        List<PrintMsgBO> converted = new ArrayList<>();
        for (PrintMsgInfo printMsgInfo : printMsgInfoList) {
            if (printMsgInfo == null) {
                continue;
            }
            PrintMsgBO result = printMsgBO.copy();
            result.setPrintMsgInfo(printMsgInfo);
            result.requestId = printMsgInfo.requestId;
            PrintSceneConfig config = printMsgInfo.config;
            // sceneId and contentType are both set to the scene key only when a config with a
            // scene type exists; otherwise the copy keeps the values from the top-level message.
            if (config != null && config.sceneType != null) {
                result.sceneId = config.sceneType.key;
                result.contentType = config.sceneType.key;
            }
            result.printSceneUniqueKey = printMsgInfo.printSceneUniqueKey;
            result.printAttributeType = printMsgInfo.printAttributeType;
            converted.add(result);
        }
        return converted;
    }

    /**
     * When unifyCompressed is set, the template is decompressed in place on the base object, so
     * the parse below, the copies and the error reports all see the decompressed text. Decompress
     * and parse are timed separately, and each timing is reported both as a trace event and as a
     * cost metric.
     */
    private static List<PrintMsgBO> convertUnifiedMessages(PrintMsgBO printMsgBO) {
        long start = System.currentTimeMillis();
        boolean unifyCompressed = printMsgBO.unifyCompressed;
        if (unifyCompressed) {
            printMsgBO.template = zstdUtils.decompress(printMsgBO.template);
            long decompressCost = System.currentTimeMillis() - start;
            Map<String, Object> values = PrintTraceReporter.createSingleEntryMap(VALUE.UNIFY_DATA_DECOMPRESS_COST, decompressCost);
            // The trace value is "0" when decompression left an empty template and "1" otherwise;
            // reportTraceLog lifts this entry into the log's value field.
            values.put(VALUE.VALUE_KEY, TextUtils.isEmpty(printMsgBO.template) ? "0" : "1");
            PrintTraceReporter.reportTraceWithBoAndExtra(EVENT.UNIFY_DECOMPRESS_RESULT, printMsgBO, values);
            PrintReporter.reportUnifyDecompressCost(decompressCost);
            // An empty result is reported as a decompress error, but processing still continues
            // into the parse step.
            if (TextUtils.isEmpty(printMsgBO.template)) {
                PrintReporter.reportUnifyDecompressError(printMsgBO);
            }
        }
        // The timer is restarted so that parseCost covers only the Gson parse, not the
        // decompression.
        start = System.currentTimeMillis();
        // The template is expected to be a JSON array of UnifyPrintMsgInfo; the anonymous
        // TypeToken subclass keeps the generic element type available at run time.
        List<UnifyPrintMsgInfo> unifyPrintMsgInfoList = GsonUtils.fromJson(printMsgBO.template, new TypeToken<List<UnifyPrintMsgInfo>>(){}.getType());
        long parseCost = System.currentTimeMillis() - start;
        Map<String, Object> values = PrintTraceReporter.createSingleEntryMap(VALUE.UNIFY_DATA_PARSE_COST, parseCost);
        values.put(VALUE.VALUE_KEY, CollectionUtils.isEmpty(unifyPrintMsgInfoList) ? "0" : "1");
        PrintTraceReporter.reportTraceWithBoAndExtra(EVENT.UNIFY_PARSE_RESULT, printMsgBO, values);
        PrintReporter.reportUnifyParseCost(parseCost);
        List<PrintMsgBO> converted = new ArrayList<>();
        // A null or empty parse result produces no PrintMsgBO at all for this message, only a
        // parse error report.
        if (CollectionUtils.isEmpty(unifyPrintMsgInfoList)) {
            PrintReporter.reportUnifyParseError(printMsgBO);
            return converted;
        }
        for (UnifyPrintMsgInfo unifyPrintMsgInfo : unifyPrintMsgInfoList) {
            if (unifyPrintMsgInfo == null) {
                continue;
            }
            PrintMsgBO result = printMsgBO.copy();
            // Each copy's template is replaced by that item's pushContent, and contentType also
            // serves as sceneId; for example, an item with contentType 3 gives sceneId 3 and
            // contentType 3.
            result.template = unifyPrintMsgInfo.pushContent;
            result.requestId = unifyPrintMsgInfo.requestId;
            result.printSceneUniqueKey = unifyPrintMsgInfo.printSceneUniqueKey;
            result.contentType = unifyPrintMsgInfo.contentType;
            result.sceneId = unifyPrintMsgInfo.contentType;
            converted.add(result);
        }
        return converted;
    }

    /**
     * Never returns null. Each non-null array entry is parsed with Gson into PrintMsgInfo. Any
     * exception is reported together with the whole message, and the items parsed before it are
     * still returned, so the result can be partial.
     */
    private static List<PrintMsgInfo> getCombineMessageInfoList(JSONObject jsonObject) {
        List<PrintMsgInfo> infoList = new ArrayList<>();
        if (jsonObject == null) {
            return infoList;
        }
        try {
            JSONArray array = jsonObject.getJSONArray("combineMessageInfoList");
            if (array == null || array.size() <= 0) {
                return infoList;
            }
            for (int i = 0; i < array.size(); i++) {
                JSON item = array.getJSONObject(i);
                if (item == null) {
                    continue;
                }
                PrintMsgInfo printMsgInfo = GsonUtils.parseObject(item.toString(), PrintMsgInfo.class);
                infoList.add(printMsgInfo);
            }
        } catch (Exception e) {
            PrintReporter.reportDataParseError(TAG + ".getCombineMessageInfoList error", jsonObject, e);
        }
        return infoList;
    }

    /**
     * Fields are copied by key name. fastjson's getIntValue, getLongValue and getBooleanValue give
     * 0 or false for a missing key, while getString gives null, so a message without unifyPushFlag
     * takes the combined path.
     */
    private static PrintMsgBO buildPrintMsgBO(JSONObject jsonObject) {
        PrintMsgBO printMsgBO = new PrintMsgBO();
        printMsgBO.serverTS = jsonObject.getLongValue("serverTS");
        printMsgBO.template = jsonObject.getString("template");
        printMsgBO.requestId = jsonObject.getString("requestId");
        printMsgBO.sceneId = jsonObject.getIntValue("sceneId");
        printMsgBO.batchNo = jsonObject.getString("batchNo");
        printMsgBO.contentType = jsonObject.getIntValue("contentType");
        printMsgBO.printTiming = jsonObject.getIntValue("printTiming");
        printMsgBO.orderBizType = jsonObject.getString("orderBizType");
        printMsgBO.printSceneUniqueKey = jsonObject.getString("printSceneUniqueKey");
        printMsgBO.reminiscentMode = jsonObject.getBooleanValue("reminiscentMode");
        printMsgBO.printAttributeType = jsonObject.getString("printAttributeType");
        printMsgBO.unifyPushFlag = jsonObject.getBooleanValue("unifyPushFlag");
        printMsgBO.unifyReminiscent = jsonObject.getBooleanValue("unifyReminiscent");
        printMsgBO.unifyCompressed = jsonObject.getBooleanValue("unifyCompressed");
        return printMsgBO;
    }
}
