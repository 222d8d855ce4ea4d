/*
 * Forwards analytics events to the "oa" Statistics channel. Each record method first turns the
 * page object into a page-info key with AppUtil.generatePageInfoKey. It then writes a click, view,
 * page-view or page-disappear event carrying the given module or label name and parameter map.
 * recordDefaultClick is recordClick with a fixed bid.
 */
package com.meituan.ssologin.utils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;

public class AnalyseUtils {
    public static void recordClick(Object page,String moduleName,String bid,Map<String,Object> params){
        String viewNode = AppUtil.generatePageInfoKey(page);
        Statistics.getChannel("oa").writeModelClick(viewNode,moduleName,params,bid);
    }

    public static void recordView(Object page,String moduleName,String bid,Map<String,Object> params){
        String viewNode = AppUtil.generatePageInfoKey(page);
        Statistics.getChannel("oa").writeModelView(viewNode,moduleName,params,bid);
    }

    public static void recordPageDisappear(Object page,String labName,Map<String,Object> params){
        String viewNode = AppUtil.generatePageInfoKey(page);
        Statistics.getChannel("oa").writePageDisappear(viewNode,labName,params);
    }

    public static void recordPageView(Object page,String labName,Map<String,Object> params){
        String viewNode = AppUtil.generatePageInfoKey(page);
        Statistics.getChannel("oa").writePageView(viewNode,labName,params);
    }

    /**
     * Returns a raw, mutable HashMap that callers fill and pass as params.
     */
    public static Map newParamMap(){
        return new HashMap();
    }

    public static void recordDefaultClick(Object page,String moduleName,Map<String,Object> params){
        // Uses one constant bid for clicks that are not given their own.
        recordClick(page,moduleName,"c_oa_ionjuwce",params);
    }
}
